/*
 * Base for API messages: it holds the type string and numeric ID that request and response
 * messages share, and reserves -1 as the invalid ID.
 */
package com.garvomex.modules.API;

public abstract class Message {
    // keys
    public static final String
        KEY_TYPE = "type",
        KEY_MESSAGE_ID = "messageID",
        KEY_DATA = "data";

    public static final int
        INVALID_MESSAGE_ID = -1;

    // member variables
    protected int messageID;
    protected String type;

    public Message(String type, int messageID) {
        this.type = type;
        this.messageID = messageID;
    }

    public String getType() {
        return type;
    }

    public int getID() {
        return messageID;
    }
}
