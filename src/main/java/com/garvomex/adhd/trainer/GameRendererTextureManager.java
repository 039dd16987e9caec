package com.garvomex.adhd.trainer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class for loading textures.
 * 
 */
public final class GameRendererTextureManager {

	/**
	 * Generates a new texture ID.
	 */
	private static int newTextureID(GL10 gl) {
		// Texture name from glGenTextures; needs a current GL context.
		int[] temp = new int[1];
		gl.glGenTextures(1, temp, 0);
		return temp[0];
	}
	
	/**
	 * @param ctx Context for the loading of the texture.
	 * @param id Resource ID of the image.
	 * @return Texture name.
	 */
	public static int loadTexture(GL10 gl, Context ctx, int id, int[] wh) {
		// inScaled false decodes at the file's pixel size with no density scaling.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTempStorage = new byte[16 * 1024];
		opts.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), id, opts);
		int name = loadTexture(gl, bmp, wh);
		// loadTexture(gl, bmp, wh) already recycles any bitmap larger than 1x1 while building
		// mipmaps.
		bmp.recycle();
		return name;
	}
	
	/**
	 * @param ctx Activity for the loading of the texture.
	 * @param uri File path of the image.
	 * @return Texture name, or GameRenderer.INVALID_TEXTURE_ID if the file can't be decoded.
	 */
	public static int loadTexture(GL10 gl, Activity ctx, String uri, int[] wh) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTempStorage = new byte[16 * 1024];
		opts.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeFile(uri, opts);
		if (bmp == null) return GameRenderer.INVALID_TEXTURE_ID;
		int name = loadTexture(gl, bmp, wh);
		bmp.recycle();
		return name;
	}
	
	/**
	 * @param ctx Context for the loading of the texture.
	 * @param id Resource ID of the image.
	 * @return Texture name.
	 */
	public static int loadPow2Texture(GL10 gl, Context ctx, int id, int[] wh, boolean isCrop) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTempStorage = new byte[16 * 1024];
		opts.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), id, opts);
		// Yields the largest power of two strictly below each side. For example, 1000 gives 512
		// and 1024 gives 512. A 1-pixel side gives 0.
		int smallerWidth = 1;
		int smallerHeight = 1;
		while (smallerWidth < bmp.getWidth()) { // scale up (& round up)
			smallerWidth <<= 1;
		}
		smallerWidth >>= 1; // scale down (& round down)
		while (smallerHeight < bmp.getHeight()) { // scale up (& round up)
			smallerHeight <<= 1;
		}
		smallerHeight >>= 1; // scale down (& round down)
		
		// Centre crop to the power-of-two size with no scaling.
		if (isCrop) {
			bmp = Bitmap.createBitmap(bmp,
					(bmp.getWidth() - smallerWidth) / 2,
					(bmp.getHeight() - smallerHeight) / 2,
					smallerWidth,
					smallerHeight);
		}
		else {
			Matrix matrix = new Matrix();
			float scaleX = ((float) smallerWidth) / bmp.getWidth();
			float scaleY = ((float) smallerHeight) / bmp.getHeight();
			float scaleMod;
			int offsetX;
			int offsetY;
			int cropWidth;
			int cropHeight;
			
			// Scales by the factor nearer 1 and crops the other axis to match. For example,
			// 1000x600 gives scale 512/600 = 0.853, a 600x600 crop at x = 200, and about 512x512
			// after scaling.
			if (Math.abs(1f - scaleX) < Math.abs(1f - scaleY)) {
				scaleMod = scaleX;
				cropWidth = bmp.getWidth();
				offsetX = 0;
				cropHeight = (int) (smallerHeight / scaleMod);
				offsetY = (bmp.getHeight() - cropHeight) / 2;
			}
			else {
				scaleMod = scaleY;
				cropWidth = (int) (smallerWidth / scaleMod);
				offsetX = (bmp.getWidth() - cropWidth) / 2;
				cropHeight = bmp.getHeight();
				offsetY = 0;
			}
			matrix.postScale(scaleMod, scaleMod);
			bmp = Bitmap.createBitmap(bmp, offsetX, offsetY, cropWidth, cropHeight, matrix, true);
		}
		
		int name = loadTexture(gl, bmp, wh);
		bmp.recycle();
		return name;
	}
	
	/**
	 * @param ctx Activity for the loading of the texture.
	 * @param uri File path of the image.
	 * @return Texture name, or GameRenderer.INVALID_TEXTURE_ID if the file can't be decoded.
	 */
	public static int loadPow2Texture(GL10 gl, Activity ctx, String uri, int[] wh, boolean isCrop) {
		// Same sizing as the resource overload, reading from a file path.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTempStorage = new byte[16 * 1024];
		opts.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeFile(uri, opts);
		if (bmp == null) return GameRenderer.INVALID_TEXTURE_ID;
		
		int smallerWidth = 1;
		int smallerHeight = 1;
		while (smallerWidth < bmp.getWidth()) { // scale up (& round up)
			smallerWidth <<= 1;
		}
		smallerWidth >>= 1; // scale down (& round down)
		while (smallerHeight < bmp.getHeight()) { // scale up (& round up)
			smallerHeight <<= 1;
		}
		smallerHeight >>= 1; // scale down (& round down)
		
		if (isCrop) {
			bmp = Bitmap.createBitmap(bmp,
					(bmp.getWidth() - smallerWidth) / 2,
					(bmp.getHeight() - smallerHeight) / 2,
					smallerWidth,
					smallerHeight);
		}
		else {
			Matrix matrix = new Matrix();
			float scaleX = ((float) smallerWidth) / bmp.getWidth();
			float scaleY = ((float) smallerHeight) / bmp.getHeight();
			float scaleMod;
			int offsetX;
			int offsetY;
			int cropWidth;
			int cropHeight;
			
			if (Math.abs(1f - scaleX) < Math.abs(1f - scaleY)) {
				scaleMod = scaleX;
				cropWidth = bmp.getWidth();
				offsetX = 0;
				cropHeight = (int) (smallerHeight / scaleMod);
				offsetY = (bmp.getHeight() - cropHeight) / 2;
			}
			else {
				scaleMod = scaleY;
				cropWidth = (int) (smallerWidth / scaleMod);
				offsetX = (bmp.getWidth() - cropWidth) / 2;
				cropHeight = bmp.getHeight();
				offsetY = 0;
			}
			matrix.postScale(scaleMod, scaleMod);
			bmp = Bitmap.createBitmap(bmp, offsetX, offsetY, cropWidth, cropHeight, matrix, true);
		}
		
		int name = loadTexture(gl, bmp, wh);
		bmp.recycle();
		return name;
	}

	/**
	 * @param bitmap Image to upload.
	 * @return Texture name.
	 */
	public static int loadTexture(GL10 gl, Bitmap bitmap, int[] wh) {
		// wh receives the size of the top mipmap level.
		int name = newTextureID(gl);
		if (wh != null) {
			wh[0] = bitmap.getWidth();
			wh[1] = bitmap.getHeight();
		}
		// Bind texture name
		gl.glBindTexture(GLES10.GL_TEXTURE_2D, name);
		// Set filtering
		gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER,
				GLES10.GL_LINEAR);
		// Set filtering
		gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER,
				GLES10.GL_LINEAR);
		// Set wrapping mode
		gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S,
				GLES10.GL_CLAMP_TO_EDGE);
		// Edge clamping keeps texels from the opposite border out of sprite edges.
		gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T,
				GLES10.GL_CLAMP_TO_EDGE);
		
		// Upload each mipmap level, halving the bitmap each time.
		int level = 0;
		// Halves each level, with each side floored and kept at least 1, until 1x1. For example,
		// 512x256 gives 10 levels, 0 to 9.
		int height = bitmap.getHeight(); // height of level
		int width = bitmap.getWidth(); // width of level
		while (true) {
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, level, bitmap, 0);
			if (height == 1 && width == 1) {
				break;
			}

			// Increase the mipmap level
			level++;
			width >>= 1;
			height >>= 1;
			if (width < 1) {
				width = 1;
			}
			if (height < 1) {
				height = 1;
			}
			Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// Each previous level is recycled, including the caller's bitmap unless it is 1x1.
			bitmap.recycle();
			bitmap = bitmap2;
		}
		return name;
	}
	
}
