package com.garvomex.modules.API;

/**
 * Base of the API packets: an ID plus the flags object passed in.
 */
public class Packet {

	public static final int INVALID_PACKET_ID = -1;
	
	/**
	 * Sent as "version" in every request packet.
	 */
	public static final int API_VERSION = 1;
	
	// JSON keys
	public static final String KEY_API_VERSION = "version";
	public static final String KEY_PRODUCT_ID = "productID";
	public static final String KEY_PRODUCT_VERSION = "productVersion";
	public static final String KEY_PACKET_ID = "packetID";
	public static final String KEY_SECRET_KEY = "secretKey";
	public static final String KEY_MESSAGES = "messages";

	
	protected int packetID;									// the packet ID
	protected APIFlags flags;								// the flags of this packet
	
	// constructor
	public Packet(int packetID, APIFlags flags) {
		this.packetID = packetID;
		this.flags = flags;
	}
	
	// get the ID of this packet
	public int getID() {
		return this.packetID;
	}
	
	// get flags
	public APIFlags getFlags() {
		return this.flags;
	}
	
	// set a flag
	public void setFlag(int index, boolean value) {
		// Writes straight into the APIFlags array passed in. flags must be non-null and index
		// inside the array, or this throws.
		this.flags.flags[index] = value;
	}
	
}
