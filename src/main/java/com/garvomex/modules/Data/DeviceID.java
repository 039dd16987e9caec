/*
 * Gathers identifiers for the running device into one JSON object and derives a fingerprint string
 * from it. The constructor records the product version, telephony and Android identifiers, many
 * Build fields and the Wi-Fi MAC address, then hashes the JSON text with MD5 into lowercase hex.
 * Each lookup sits in its own try, so a failing one leaves only its key out and never stops
 * construction. DataManager puts toString() ahead of the text of database dumps.
 */
package com.garvomex.modules.Data;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

import org.json.JSONObject;

public class DeviceID {

	// JSON keys for identifiers
	public static final String KEY_DEVICE_ID = "device";
	public static final String KEY_SIM_SN = "sim";
	public static final String KEY_ANDROID_ID = "android";
	public static final String KEY_PRODUCT_VERSION = "productVersion";
	
	// JSON keys for build information
	public static final String KEY_BUILD_BOARD = "b_board";
	public static final String KEY_BUILD_BOOTLOADER = "b_bootloader";
	public static final String KEY_BUILD_BRAND = "b_brand";
	public static final String KEY_BUILD_CPU_ABI = "b_cpuabi";
	public static final String KEY_BUILD_CPU_ABI2 = "b_cpuabi2";
	public static final String KEY_BUILD_DEVICE = "b_device";
	public static final String KEY_BUILD_DISPLAY = "b_display";
	public static final String KEY_BUILD_FINGERPRINT = "b_fingerprint";
	public static final String KEY_BUILD_HARDWARE = "b_hardware";
	public static final String KEY_BUILD_HOST = "b_host";
	public static final String KEY_BUILD_ID = "b_id";
	public static final String KEY_BUILD_MANUFACTURER = "b_manufacturer";
	public static final String KEY_BUILD_MODEL = "b_model";
	public static final String KEY_BUILD_PRODUCT = "b_product";
	public static final String KEY_BUILD_RADIO = "b_radio";
	public static final String KEY_BUILD_SERIAL = "b_serial";
	public static final String KEY_BUILD_TAGS = "b_tags";
	public static final String KEY_BUILD_TIME = "b_time";
	public static final String KEY_BUILD_TYPE = "b_type";
	public static final String KEY_BUILD_USER = "b_user";
	public static final String KEY_BUILD_VERSION_CODENAME = "b_v_codename";
	public static final String KEY_BUILD_VERSION_INCREMENTAL = "b_v_incremental";
	public static final String KEY_BUILD_VERSION_RELEASE = "b_v_release";
	public static final String KEY_BUILD_VERSION_SDK = "b_v_sdk";
	public static final String KEY_BUILD_VERSION_SDK_INT = "b_v_sdk_int";
	
	// JSON keys for ancillary information
	public static final String KEY_MAC_ADDR = "mac";
	
	// object fields
	private JSONObject json;
	/**
	 * Computed once in the constructor; later edits to the object returned by getJSON do not
	 * update it.
	 */
	private String hash;
	
	// constructor
	public DeviceID(Context context, String productVersion) {
		// initialize fields
		this.json = new JSONObject();
		
		// store product version
		try { this.json.putOpt(KEY_PRODUCT_VERSION, productVersion); } catch (Exception e) {}
		
		// This outer try catches a failure while obtaining the telephony service, for example a
		// null context, which skips all three identifiers. The inner tries keep one failed
		// identifier from blocking the next.
		try {
			// add unique device identifiers
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// putOpt drops null values, so an identifier the device reports as null is simply
			// absent rather than stored as null.
			try { this.json.putOpt(KEY_DEVICE_ID, tManager.getDeviceId()); } catch (Exception e) {}
			try { this.json.putOpt(KEY_SIM_SN, tManager.getSimSerialNumber()); } catch (Exception e) {}
			try { this.json.putOpt(KEY_ANDROID_ID, Secure.getString(context.getContentResolver(), Secure.ANDROID_ID)); } catch (Exception e) { }
		} catch (Exception e) {}
			
		// add build information
		try { this.json.putOpt(KEY_BUILD_BOARD, Build.BOARD); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_BOOTLOADER, Build.BOOTLOADER); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_BRAND, Build.BRAND); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_CPU_ABI, Build.CPU_ABI); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_CPU_ABI2, Build.CPU_ABI2); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_DEVICE, Build.DEVICE); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_DISPLAY, Build.DISPLAY); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_FINGERPRINT, Build.FINGERPRINT); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_HARDWARE, Build.HARDWARE); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_HOST, Build.HOST); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_ID, Build.ID); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_MANUFACTURER, Build.MANUFACTURER); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_MODEL, Build.MODEL); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_PRODUCT, Build.PRODUCT); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_RADIO, Build.RADIO); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_TAGS, Build.TAGS); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_TIME, Build.TIME); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_TYPE, Build.TYPE); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_USER, Build.USER); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_VERSION_CODENAME, Build.VERSION.CODENAME); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_VERSION_INCREMENTAL, Build.VERSION.INCREMENTAL); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_VERSION_RELEASE, Build.VERSION.RELEASE); } catch (Exception e) {}
		try { this.json.putOpt(KEY_BUILD_VERSION_SDK, Build.VERSION.SDK); } catch (Exception e) {}
		// SDK_INT is stored as a number, while SDK on the line above is stored as a string.
		try { this.json.putOpt(KEY_BUILD_VERSION_SDK_INT, Build.VERSION.SDK_INT); } catch (Exception e) {}
			
		// get MAC address
		try {
			WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// Any failure along this chain, including a null manager or a null connection info, is
			// caught and only leaves out the mac key.
			this.json.putOpt(KEY_MAC_ADDR, wifiMan.getConnectionInfo().getMacAddress());
		} catch (Exception e) {}
		
		// calculate MD5 hash
		this.hash = "";
		// If digest creation or formatting throws, the hash keeps the value assigned just before
		// this block.
		try {
			// The hash depends on the exact serialized text, so adding, removing or reordering a
			// key changes it even on the same device.
			String dataString = this.json.toString();
			MessageDigest m = MessageDigest.getInstance("MD5");
			// getBytes() with no argument encodes with the platform default charset.
			m.update(dataString.getBytes());
			byte[] digest = m.digest();
			StringBuffer hexString = new StringBuffer(32);
			// The 16-byte MD5 digest becomes 32 characters, which matches the buffer capacity.
			// %02x prints a negative byte as its unsigned value, so -1 becomes "ff" and 10 becomes
			// "0a".
			for (int i = 0; i < digest.length; i++) hexString.append(String.format("%02x", digest[i]));
			this.hash = hexString.toString();
		} catch (Exception e) {}
	}
	
	// return MD5 hash value
	public String getHash() { return this.hash; }
	
	// get JSON
	public JSONObject getJSON() { return this.json; }
	
	// get a string representation of this ID
	@Override
	public String toString() {
		// This is the same text that was hashed, unless the live object from getJSON has since
		// been changed.
		return this.json.toString();
	}
	
}
