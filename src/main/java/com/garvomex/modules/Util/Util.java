/*
 * Packs app data into an encrypted backup file on external storage and offers it to an email app,
 * and provides small linear interpolation helpers. email calls saveTempFile, which compresses with
 * GZIP and then encrypts with AES under PASS, so reading a file back needs AES.decrypt and then
 * GZIP.decompress, in that order.
 */
package com.garvomex.modules.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util
{
	private static final String EXTENSION = ".tnd";
	private static final String DIRECTORY = "/garvomex/backup";
	private static final String EMAIL = "support@appvendor.example";
	private static final String PASS = "PLACEHOLDER_KEY!";
		
	// Writes the data compressed and encrypted to a new backup file; returns its path, or null on failure.
	@SuppressLint("SimpleDateFormat")
	private static String saveTempFile(byte[] in)
	{
		File storageFile = Environment.getExternalStorageDirectory();
		File dir = new File(storageFile.getAbsolutePath() + DIRECTORY);
		dir.mkdirs();
		
		
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// The timestamp is only a prefix; createTempFile appends a unique part plus .tnd, so two
		// saves in the same second get distinct files.
		String fileName = format.format(date);
		
		String path = null;
		try
		{
			File tempFile = File.createTempFile(fileName, EXTENSION, dir);
			path = tempFile.getAbsolutePath();
			FileOutputStream fileOutput = new FileOutputStream(tempFile);			
			fileOutput.write(AES.encrypt(PASS, GZIP.compress(in)));
			fileOutput.flush();
			fileOutput.close();
		}
		catch (Exception e) { path = null; }		
		
		return path;
	}

	
	public static void email(Context context, byte[] in)
	{
		String path = saveTempFile(in);
		// A null path from any failure in saveTempFile skips sending without notice.
		if (path != null)
		{
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String to[] = { EMAIL };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App-Generated Backup");
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			emailIntent.setType("plain/text");
			context.startActivity(Intent.createChooser(emailIntent, "Send feedback with:"));
		}
	}
	
	public static long lerp(double fraction, long min, long max)
	{
		// Example: fraction 0.25, min 100, max 200 gives (long)25.0 + 100 = 125; the cast
		// truncates toward zero before min is added.
		return ((long) (fraction * (max - min))) + min;
	}
	
	public static double lerp(double fraction, double min, double max)
	{
		return (fraction * (max - min)) + min;
	}
	
	public static float lerpf(float fraction, float min, float max)
	{
		return (fraction * (max - min)) + min;
	}

	public static float fractionf(float value, float low, float high)
	{
		// Inverse of lerpf: value 125, low 100, high 200 gives 0.25; equal low and high divide by
		// zero, giving infinity or NaN.
		return (value - low) / (high - low);
	}
}
