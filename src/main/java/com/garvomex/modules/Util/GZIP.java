/*
 * Compresses and decompresses byte arrays with raw DEFLATE: both directions pass nowrap=true, so
 * the data carries no zlib or gzip header or checksum and must be read back with the same nowrap
 * setting. The public pair delegates to deflate and inflate, which hold all data in memory.
 */
package com.garvomex.modules.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class GZIP
{
	public static byte[] compress(byte[] in) throws IOException
	{
		return deflate(in);
	}
	
	public static byte[] decompress(byte[] in) throws IOException
	{
		return inflate(in);
	}
	
	private static byte[] deflate(byte[] in) throws IOException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream(in.length);
        Deflater def = new Deflater(Deflater.BEST_COMPRESSION, true);
        DeflaterOutputStream cos = new DeflaterOutputStream(os, def);
        cos.write(in);
        // Closing finishes the deflate stream and writes its remaining data; calling toByteArray
        // before this would give a truncated result.
        cos.close();
        // The Deflater was supplied by the caller, so the stream does not end it; end releases its
        // native memory.
        def.end();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

	private static byte[] inflate(byte[] in) throws IOException
    {
		ByteArrayInputStream is = new ByteArrayInputStream(in);
        Inflater inf = new Inflater(true);
        InflaterInputStream gis = new InflaterInputStream(is, inf);
        ByteArrayOutputStream os = new ByteArrayOutputStream(in.length);
		byte[] data = new byte[64];
		int bytesRead;
		while (true) 
		{
			// Reads in 64-byte chunks until -1, so a 1000-byte result takes 16 reads.
			bytesRead = gis.read(data);
			if (bytesRead == -1) break;
			os.write(data, 0, bytesRead);
		}
		gis.close();
		inf.end();
		is.close();
	    byte[] out = os.toByteArray();
		os.close();
		return out;
    }
}
