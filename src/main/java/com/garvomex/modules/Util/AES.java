/*
 * Builds AES/CBC/PKCS5Padding ciphers whose key is the UTF-8 bytes of a password and whose IV is
 * one fixed array, then either runs them over whole byte arrays or wraps streams with them. Every
 * public method goes through one of the two private factories, which derive key and IV the same
 * way, so data from encrypt or createOutputStream is read back by decrypt or createInputStream
 * with the same password. Each call builds a new Cipher, so calls share no cipher state.
 */
package com.garvomex.modules.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC encryption helpers keyed directly by the UTF-8 bytes of a password.

public class AES {
    
	private static final String CIPHER_ALGORITHM = "AES";
	private static final String CHARSET = "UTF-8";
	private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * Sixteen bytes, the AES block size that CBC needs for its IV; both factories use this same
	 * array, so decryption sees the IV used at encryption.
	 */
	private static final byte[] IV = { -67, -53, -9, 63, 119, -38, 62, -81, 28, 77, 64, -67, 127, -114, -60, -34 };
    
	// Encrypts a byte[] using AES.
	
	public static byte[] encrypt(String password, byte[] in) throws Exception
    {
		Cipher cipher = createEncryptionCipher(password);
		// PKCS5 padding always adds 1 to 16 bytes, so output is the next multiple of 16 above the
		// input length: 20 bytes become 32, and 16 bytes also become 32.
		byte[] encrypted = cipher.doFinal(in);
		return encrypted;
	}
    
	// Decrypts a byte[] using AES.
	
	public static byte[] decrypt(String password, byte[] in) throws Exception
	{
		Cipher cipher = createDecryptionCipher(password);
		// Input must be a whole number of 16-byte blocks ending in valid padding; otherwise
		// doFinal throws.
		byte[] decrypted = cipher.doFinal(in);
		return decrypted;
	}

	// Wraps an OutputStream with AES.
	
	public static CipherOutputStream createOutputStream(String password, OutputStream out) throws UnsupportedEncodingException, Exception
	{
		Cipher cipher = createEncryptionCipher(password);
		// The final padded block is written only when the returned stream is closed, so callers
		// must close it.
		return new CipherOutputStream(out, cipher);
	}
	
	// Wraps an InputStream with AES.
	
	public static CipherInputStream createInputStream(String password, InputStream in) throws UnsupportedEncodingException, Exception
	{
		Cipher cipher = createDecryptionCipher(password);
		return new CipherInputStream(in, cipher);
	}
	
	// Uses the "seed" bytes as the raw key.
	
	private static byte[] getRawKey(byte[] seed) throws Exception
	{
		SecretKeySpec sKeySpec = new SecretKeySpec(seed, CIPHER_ALGORITHM);
		// Returns the seed's byte values unchanged; no hashing or stretching is done.
		return sKeySpec.getEncoded();
	}
	
	// Constructs an AES CBC encryption Cipher
	
	private static Cipher createEncryptionCipher(String password) throws UnsupportedEncodingException, Exception
	{
		// The password's UTF-8 byte length must be 16, 24 or 32 (for example 16 ASCII characters
		// give AES-128); any other length makes cipher.init throw.
		byte[] rawKey = getRawKey(password.getBytes(CHARSET));
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, CIPHER_ALGORITHM);
		IvParameterSpec ivspec = new IvParameterSpec(IV);
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
		return cipher;
	}
	
	// Constructs an AES CBC decryption Cipher
	
	private static Cipher createDecryptionCipher(String password) throws UnsupportedEncodingException, Exception
	{
		byte[] rawKey = getRawKey(password.getBytes(CHARSET));
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, CIPHER_ALGORITHM);
		IvParameterSpec ivspec = new IvParameterSpec(IV);
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
		return cipher;
	}
}
