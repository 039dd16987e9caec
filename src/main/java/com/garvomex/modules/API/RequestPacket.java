/*
 * Builds one outgoing API request. Each new packet takes the next value of a shared static counter
 * as its ID and collects request messages in the order they are added. getJSON then writes the API
 * version, the product ID and version read from the DataManager, the packet ID, the optional
 * secret key and an array holding each message's JSON.
 */
package com.garvomex.modules.API;

import com.garvomex.modules.Data.DataManager;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// this is a request packet for the API
public class RequestPacket extends Packet {
	
	/**
	 * Shared by every instance, so the first packet created gets ID 0, the next gets 1, and so on.
	 */
	private static int packetCounter = 0;			// the counter that will assign the next packet ID
	
	private DataManager dataManager = null;
	private LinkedList<RequestMessage> messages = null;
	
	private String secretKey = null;
	
	// constructor
	public RequestPacket(DataManager dataManager, APIFlags flags) {
		// Passes a null secret key; putOpt skips null values, so these packets' JSON has no
		// secretKey entry.
		this(dataManager, null, flags);
	}

	// constructor
	public RequestPacket(DataManager dataManager, String secretKey, APIFlags flags) {
		super(packetCounter++, flags);
		this.dataManager = dataManager;
		this.messages = new LinkedList<RequestMessage>();
		this.secretKey = secretKey;
	}
	
	// add a message
	public void addMessage(RequestMessage m) {
		this.messages.add(m);
	}
	
	// convert to JSON
	public JSONObject getJSON() throws JSONException {
		JSONObject packet = new JSONObject();
		JSONArray messageArray = new JSONArray();
		packet.putOpt(KEY_API_VERSION, Packet.API_VERSION);
		// dataManager is not checked for null here or in the constructor, so a null one makes
		// getJSON throw a NullPointerException.
		packet.putOpt(KEY_PRODUCT_ID, this.dataManager.getProductID());
		packet.putOpt(KEY_PRODUCT_VERSION, this.dataManager.getProductVersion());
		packet.putOpt(KEY_PACKET_ID, this.packetID);
		packet.putOpt(KEY_SECRET_KEY, this.secretKey);
		// An empty message list still yields an empty messages array, because putOpt only skips
		// nulls.
		for (RequestMessage m : this.messages) messageArray.put(m.getJSON());
		packet.putOpt(KEY_MESSAGES, messageArray);
		return packet;
	}
	
	/**
	 * Returns the live list, so changes the caller makes alter what getJSON later sends.
	 */
	public LinkedList<RequestMessage> getMessages() {
		return this.messages;
	}
	
}
