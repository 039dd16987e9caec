package com.garvomex.modules.API;

import android.content.Context;

import com.garvomex.modules.Data.DataManager;
import com.garvomex.modules.Data.Dump;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

// the APIManager class combines networking in and out of the application
public abstract class APIManager {
    // apiManager members
    protected APIConnectionMonitor apiMonitor;
    protected DataManager dataManager;
    protected ConcurrentLinkedQueue<APIConnection> openedConnections;
    /**
     * Keyed by message ID. A runnable is removed before it runs, so each registration runs at most
     * once.
     */
    protected ConcurrentHashMap<Integer, APIResultRunnable> messageRunnables;
    /**
     * Set flags mark kinds of work already in flight, so the same kind is not sent twice.
     */
    protected APIFlags sending;
    
    // constructor
    public APIManager(Context context, DataManager dataManager, APIFlags sending) {
        apiMonitor = new APIConnectionMonitor(context);
        this.dataManager = dataManager;
        openedConnections = new ConcurrentLinkedQueue<APIConnection>();
        messageRunnables = new ConcurrentHashMap<Integer, APIResultRunnable>();
        this.sending = sending;
    }
    
    public boolean isConnectionAvailable() {
        return apiMonitor.isConnectionAvailable();
    }
    
    // sets the sending flag specified by type to true if it is false and returns true.  If it
    // is already true, returns false
    protected boolean conditionallySend(int sendingFlag) {
        // Example: if flag 2 is false, the first call sets it and returns true. Later calls return
        // false until finishedSending(2).
        boolean conditioned = true;
        
        if (sending.flags[sendingFlag])
            conditioned = false;
        else
            sending.flags[sendingFlag] = true;
        
        return conditioned;
    }
    
    // unsets the sending flag specified by type
    protected void finishedSending(int sendingFlag) {
        sending.flags[sendingFlag] = false;
    }
    
    protected void sendPacket(RequestPacket packet, APIResultHandler handler, APIFlags begin, APIFlags end) {
        APIConnection connection = null;
        
        try {
            // The packet carries the flags active in begin but not in end. connectionComplete
            // clears exactly these from sending.
            packet.flags = begin.activeDiff(end);
            connection = new APIConnection(dataManager, packet, handler);
            
            openedConnections.add(connection);
        } catch (JSONException je) {
            // A connection whose construction throws is logged and never tracked.
            dataManager.saveError(je);
        }
    }
    
    // returns true if the packetID is currently pending a response
    public boolean isPacketIDPending(int packetID) {
        // Returns false for any ID without an open connection, including one that already
        // completed or timed out.
        boolean packetIDIsPending = false;
        for (APIConnection connection : openedConnections) {
            if (connection.getPacket().getID() == packetID) {
                packetIDIsPending = true;
                break;
            }
        }
        return packetIDIsPending;
    }
    
    // unregisters the runnables attached to the packet's messages and runs them with a null response
    protected void runPendingConnectionRunnablesWithNullResponse(APIConnection connection) {
        // The cast holds because an APIConnection is only ever built from a RequestPacket.
        RequestPacket packet = (RequestPacket) connection.getPacket();
        for (RequestMessage message : packet.getMessages()) {
            Integer messageID = new Integer(message.getID());
            if (messageRunnables.containsKey(messageID)) {
                APIResultRunnable runnable = messageRunnables.get(messageID);
                // Removing first means a late response for this message finds no runnable. The
                // null message tells the runnable that no response arrived.
                messageRunnables.remove(messageID);
                if (runnable != null) {
                    runnable.message = null;
                    runnable.run();
                }
            }
        }
    }
    
    // called when a connection has finished
    public boolean connectionComplete(APIConnection connection) {
        boolean complete = false;
        
        // Only the first call for a connection clears its flags. Repeat calls return false and
        // change nothing.
        if (openedConnections.contains(connection)) {
            complete = true;
            
            openedConnections.remove(connection);
            
            sending.unset(connection.getPacket().getFlags());
        }
        
        return complete;
    }
    
    // called when a connection times out
    public void connectionTimeout(APIConnection connection) {
        Packet packet = connection.getPacket();
        
        // Completing first clears the flags and ends the pending packet ID, so a late response is
        // rejected before the runnables get null.
        connectionComplete(connection);
        
        dataManager.saveError("Timeout: " + packet.packetID);
        
        runPendingConnectionRunnablesWithNullResponse(connection);
    }
    
    // public methods for sending information via the API.
    public abstract boolean login(String userName, String passWord, APIResultRunnable resultRunnable);
    
    public abstract boolean requestEnrollment(int userTNID, String token, String forceStudyID, APIResultRunnable resultRunnable);
    
    public abstract boolean register(String userName, String passWord, String emailName, String forceStudyID, APIResultRunnable resultRunnable);
    
    public abstract boolean synchronize() throws JSONException;
    
    public abstract boolean dump(Dump data);
    
    // the following method is used to deliver a received message to its registered runnable
    public boolean messageReceived(ResponseMessage message) {
        boolean successDelivery = false;
        
        Integer messageID = new Integer(message.getID());
        
        // Returns false when no runnable is registered or it was already used. The runnable runs
        // on the calling thread.
        APIResultRunnable runnable = messageRunnables.get(messageID);
        messageRunnables.remove(messageID);
        if (runnable != null) {
            successDelivery = true;
            
            runnable.message = message;
            runnable.run();
        }
        
        return successDelivery;
    }
}
