/*
 * Callback whose message is set, or set to null on timeout, before run.
 */
package com.garvomex.modules.API;

public abstract class APIResultRunnable implements Runnable {
    public ResponseMessage message;
    
    // constructor
    public APIResultRunnable() {
    }
}
