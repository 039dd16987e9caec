package com.garvomex.modules.API;

import com.garvomex.modules.Data.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response packet, checks its header fields and delivers each message. It always reports
 * the connection as complete.
 */
public abstract class APIResultHandler {
    DataManager dataManager;
    APIConnection connection;

    public APIResultHandler(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    // all Message Results must be able to save the results according to their uses
    // if they handle the message, they return true.  If they're done listening for
    // the message, return true (even if not intended by this listener)
    protected abstract boolean handleMessage(ResponseMessage message);

    // set the connection
    public void setAPIConnection(APIConnection connection) {
        // This must be set before any result arrives. APIConnection sets it before starting the
        // request.
        this.connection = connection;
    }

    public void handleResults(String result) {
        try {
            // A malformed string throws here and is saved as an error. The connection is still
            // completed below.
            JSONObject packetResponse = new JSONObject(result);

            // validity check of the response
            boolean couldSave = true;

            // check the packet version
            if (couldSave && packetResponse.has(Packet.KEY_API_VERSION)) {
                int version = packetResponse.getInt(Packet.KEY_API_VERSION);
                // Only version 1 is accepted. A missing key also fails each check.
                if (version != Packet.API_VERSION) {
                    couldSave = false;
                }
            } else {
                couldSave = false;
            }

            // check the productID
            if (couldSave && packetResponse.has(Packet.KEY_PRODUCT_ID)) {
                int productID = packetResponse.getInt(Packet.KEY_PRODUCT_ID);
                if (productID != dataManager.getProductID()) {
                    couldSave = false;
                }
            } else {
                couldSave = false;
            }

            // check that the packetID is pending
            if (couldSave && packetResponse.has(Packet.KEY_PACKET_ID)) {
                int packetID = packetResponse.getInt(Packet.KEY_PACKET_ID);
                // The packet ID must belong to an open connection, so a response arriving after a
                // timeout is dropped.
                if (!dataManager.isPacketIDPending(packetID)) {
                    couldSave = false;
                }
            } else {
                couldSave = false;
            }

            // save messages
            JSONArray messageResultsArrayJSON = null;
            if (couldSave && packetResponse.has(Packet.KEY_MESSAGES)) {
                messageResultsArrayJSON = packetResponse.getJSONArray(Packet.KEY_MESSAGES);
            } else {
                couldSave = false;
            }

            // If any check failed, every message is skipped and no error is saved.
            if (couldSave && messageResultsArrayJSON.length() > 0) {
                for (int i = 0; i < messageResultsArrayJSON.length(); i++) {
                    JSONObject messageResultJSON = messageResultsArrayJSON.optJSONObject(i);
                    if (messageResultJSON != null) {
                        // The return value of handleMessage is ignored. The message goes to its
                        // runnable either way.
                        ResponseMessage messageResult = new ResponseMessage(messageResultJSON);
                        // save the results for the message
                        handleMessage(messageResult);
                        // deliver the message to its registered runnable
                        dataManager.messageReceived(messageResult);
                    }
                }
            }
        } catch (JSONException je) {
            dataManager.saveError(je);
        }

        // This is reached after parse errors too, so every non-null response clears its sending
        // flags.
        dataManager.connectionComplete(connection);
    }

    public void handleTimeout() {
        // A null result from the requester lands here.
        dataManager.connectionTimeout(connection);
    }
}
