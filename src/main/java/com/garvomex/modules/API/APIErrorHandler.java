package com.garvomex.modules.API;

// The purpose of the error handler is to save errors
public abstract class APIErrorHandler {
    public APIErrorHandler() {
    
    }
    
    /**
     * Subclasses choose where the message is kept. Callers get nothing back.
     */
    public abstract void saveError(String errorMessage);
}
