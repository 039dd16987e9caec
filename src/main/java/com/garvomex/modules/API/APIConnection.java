/*
 * Pairs one request packet with the background task that sends it, so the manager can match
 * pending packet IDs and unset sending flags afterward.
 */
package com.garvomex.modules.API;

import com.garvomex.modules.Data.DataManager;

import org.json.JSONException;

public class APIConnection {
    // member variables
    private Packet packet;
    
    private APIRequester requester;
    
    public APIConnection(DataManager dataManager, RequestPacket packet, APIResultHandler apiResultHandler) throws JSONException {
        // save the packet
        this.packet = packet;
        
        // set apiConnection in result handler
        apiResultHandler.setAPIConnection(this);
        
        // send request
        requester = new APIRequester(dataManager, apiResultHandler);
        // Registration above must come first, because the handler passes this connection back to
        // the data manager when the task finishes.
        requester.execute(packet);
    }
    
    public Packet getPacket() {
        return packet;
    }
}
