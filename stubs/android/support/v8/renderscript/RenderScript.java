/*
 * Replacement of the support library's RenderScript, which no registry serves: the
 * context that the blur's allocations and script belong to. The work is done in Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

	private RenderScript() {
	}

	public static RenderScript create(Context context) {
		return new RenderScript();
	}
}
