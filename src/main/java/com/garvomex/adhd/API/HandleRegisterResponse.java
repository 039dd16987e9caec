/*
 * Handles register replies through the login handler's inherited static handle.
 */
package com.garvomex.adhd.API;

public class HandleRegisterResponse extends HandleLoginResponse {
}
