package pl.zennevik.util.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Small helpers shared by the library's dialogs, file selector and bitmap helper.
 */
public class Util {

	public static final String IMAGE_MIME = "image";
	private static final int THUMBNAIL_SIZE = 96;

	public static int getColor(Context ctx, int id) {
		return ctx.getColor(id);
	}

	public static boolean isLandsape(Context ctx) {
		return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getScreenMaxDimen(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	public static void setBackgroundDrawable(Context ctx, Drawable drawable, View view) {
		view.setBackground(drawable);
	}

	/**
	 * Shows the keyboard for view, or hides it from the view's window.
	 */
	public static void setImeVisibility(boolean visible, View view, Activity ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible)
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isValidEmail(CharSequence email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * MIME type from the file name's extension, or null when it has none or it is unknown.
	 */
	public static String getMimeType(String path) {
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf(File.separatorChar))
			return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
	}

	/**
	 * The media store's thumbnail of an image, or one scaled from the file when the store has none.
	 */
	public static Bitmap getThumbnail(String path, ContentResolver resolver) {
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, cursor.getLong(0),
					    MediaStore.Images.Thumbnails.MICRO_KIND, null);
					if (thumbnail != null)
						return thumbnail;
				}
			}
			finally {
				cursor.close();
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
	}

	/**
	 * Has the media store read the file again, so its thumbnail shows the new content.
	 */
	public static void refreshThumbnail(Context ctx, File file) {
		MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null, null);
	}
}
