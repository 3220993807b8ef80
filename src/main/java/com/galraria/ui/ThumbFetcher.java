/*
 * Writes a scaled-down copy of an image to an output stream. The image is read twice: once with
 * inJustDecodeBounds to learn its size, then decoded with a sample size derived from that size and
 * compressed in the given format. The path variant catches every exception and writes nothing on
 * failure.
 */
package com.galraria.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.galraria.io.PathHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ThumbFetcher
{
	private static BitmapFactory.Options getImageOpts(InputStream input) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// allocated.
		BitmapFactory.decodeStream(input, new Rect(), opt);
		return opt;
	}
	
	
	public static BitmapFactory.Options getImageOpts(String path) {
		BufferedInputStream input = null;
		
		try {
			input = new BufferedInputStream(new FileInputStream(path));
			return getImageOpts(input);
		} catch (Exception e) {
			return null;
		} finally {
			if (input != null) {
				try{
					input.close();
				} catch (IOException e2) {}
			}
		}
	}
	
	
	public static BitmapFactory.Options getImageOpts(byte[] content) {
		return getImageOpts(new ByteArrayInputStream(content));
	}


	public static Bitmap.CompressFormat getImageFormat(String path) {
		String ext = PathHelper.getFileExt(path);
		
		if (ext == null)
			return null;
	
		// Any extension other than .png, compared case-insensitively, maps to JPEG.
		if (".png".equals(ext.toLowerCase()))
			return Bitmap.CompressFormat.PNG;
		else 
			return Bitmap.CompressFormat.JPEG;
	}
	
	
	private static void getThumb(InputStream input, BitmapFactory.Options opts, Bitmap.CompressFormat format, int quality, int maxSize, OutputStream output) {
		if (opts == null) return;
		
		opts.inJustDecodeBounds = false;
		// Integer division of the longer side by maxSize: for example, 4000 by 1000 gives 4, which
		// decodes at a quarter of each side. Values below 2 decode at full size.
		opts.inSampleSize = Math.max(opts.outWidth, opts.outHeight) / maxSize;
		
		Bitmap image = BitmapFactory.decodeStream(input, new Rect(), opts);
		if (image == null) return;
		
		image.compress(format, quality, output);
		try {output.flush();}catch(IOException e) {}
	}

	
	public static void getThumb(String path, int quality, int maxSize, OutputStream output) {
		BufferedInputStream input = null;
		
		try {
			input = new BufferedInputStream(new FileInputStream(path));
			// The bounds come from a second stream opened on the same path, so input is still at
			// its start when it is decoded.
			getThumb(input, getImageOpts(path), getImageFormat(path), quality, maxSize, output);
		} catch (Exception e) {} 
		finally {
			if (input != null) try{input.close();} catch (IOException e2) {}
		}
	}
	
	
	public static void getThumb(byte[] data, Bitmap.CompressFormat format, int quality, int maxSize, OutputStream output) {
		// bounds are read from a separate stream so the decoding stream is still at its start
		getThumb(new ByteArrayInputStream(data), getImageOpts(data), format, quality, maxSize, output);
	}
}
