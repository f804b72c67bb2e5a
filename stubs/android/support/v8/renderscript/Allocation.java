/*
 * Replacement of the support library's RenderScript Allocation: a buffer of ARGB pixels
 * held in Java.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation extends BaseObj {
	final Type type;
	final int[] pixels;

	private Allocation(Type type) {
		this.type = type;
		this.pixels = new int[type.width * type.height];
	}

	/**
	 * The RenderScript context is ignored here, unlike the support library, which binds the
	 * allocation to it.
	 */
	public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
		Allocation a = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
		bitmap.getPixels(a.pixels, 0, a.type.width, 0, 0, a.type.width, a.type.height);
		return a;
	}

	public static Allocation createTyped(RenderScript rs, Type type) {
		return new Allocation(type);
	}

	public Type getType() {
		return type;
	}

	public void copyTo(Bitmap bitmap) {
		bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
	}
}
