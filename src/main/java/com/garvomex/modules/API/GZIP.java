/*
 * Static helpers that compress a string to raw deflate bytes and expand deflate bytes back into a
 * string. deflate writes the string's bytes through a best-compression Deflater with no zlib
 * header and returns the buffer; inflate reads through an InflaterInputStream in 32-byte chunks.
 */
package com.garvomex.modules.API;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class GZIP {
    private GZIP() {
    }
    
    public static byte[] deflate(String string) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(string.length());
        // The Deflater is ended by hand after the stream closes, because a stream given its own
        // Deflater does not end it, and ending it frees native memory.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);
        dos.write(string.getBytes());
        dos.close();
        deflater.end();
        byte[] bytesDeflate = baos.toByteArray();
        baos.close();
        return bytesDeflate;
    }
    
    public static String inflate(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        InflaterInputStream iis = new InflaterInputStream(bais);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[32];
        int read;
        while ((read = iis.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        iis.close();
        bais.close();
        return out.toString();
    }
}
