package com.garvomex.modules.Data;

// this class represents a settings object
public abstract class Settings {
	
}
