package pl.zennevik.util.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper for operations on bitmaps.
 */
public class BitmapHelper {

	/**
	 * Save bitmap to file as PNG. Only if file exists thumbnails are refreshed.
	 * @param pathToBitmap Path to file.
	 */
	public static void saveBitmap(Bitmap bitmap, String pathToBitmap, Context ctx) {
		// PNG is lossless, and Bitmap.compress ignores the quality value for PNG.
		saveBitmap(bitmap, pathToBitmap, 100, ctx);
	}

	/**
	 * Save bitmap to file as PNG. Only if file exists thumbnails are refreshed.
	 * @param pathToBitmap Path to file.
	 */
	public static void saveBitmap(Bitmap bitmap, String pathToBitmap,
	    int quality, Context ctx) {
		File file = new File(pathToBitmap);
		// Existence is checked before writing, because opening the stream creates the file.
		boolean contained = file.exists();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pathToBitmap);
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		}
		catch (Exception e) {
			// Failures are only logged, and the caller gets no indication of them.
			e.printStackTrace();
		}
		finally {
			try {
				if (out != null)
					out.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The thumbnail is refreshed only for files that existed before this write.
		if (contained)
			Util.refreshThumbnail(ctx, file);
	}
}
