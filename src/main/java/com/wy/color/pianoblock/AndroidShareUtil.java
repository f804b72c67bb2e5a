package com.wy.color.pianoblock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

/**
 * Prepares an image to share: performShareWithImage saves a picture of the screen (or the given
 * bitmap) to the device's images and leaves its address in uri, which a share intent attaches.
 */
public class AndroidShareUtil {

	/** The saved image, or null when it could not be saved. */
	public static Uri uri;

	public static class ShareData {
		String title;
		String text;

		public ShareData(String title, String text) {
			this.title = title;
			this.text = text;
		}
	}

	/**
	 * Saves image, or a picture of the activity's screen when image is null, titled with the
	 * share data.
	 */
	public static void performShareWithImage(ShareData data, Activity activity, Bitmap image) {
		if (image == null) {
			View screen = activity.getWindow().getDecorView();
			image = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(image));
		}
		String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, data.title, data.text);
		uri = saved == null ? null : Uri.parse(saved);
	}
}
