/*
 * Blurs bitmaps in place with RenderScript's built-in Gaussian blur. One RenderScript context
 * lives as long as this object, while the allocations and script are created and destroyed on each
 * call.
 */
package com.wy.color.pianoblock;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class RenderScriptGaussianBlur {

    private RenderScript renderScript;

    public RenderScriptGaussianBlur(@NonNull Context context) {
        renderScript = RenderScript.create(context);
    }

    public Bitmap gaussianBlur(@IntRange(from = 1, to = 25) int blurRadius, Bitmap sourceBitmap) {
        // The blur writes back into sourceBitmap, which must be mutable and use 4 bytes per pixel
        // to match the U8_4 element, and the same object is returned; the radius must be 1 to 25.
        final Allocation input = Allocation.createFromBitmap(renderScript, sourceBitmap);
        final Allocation output = Allocation.createTyped(renderScript, input.getType());

        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        script.setRadius(blurRadius);
        script.setInput(input);
        script.forEach(output);

        output.copyTo(sourceBitmap);
        input.destroy();
        output.destroy();
        script.destroy();

        return sourceBitmap;
    }

}
