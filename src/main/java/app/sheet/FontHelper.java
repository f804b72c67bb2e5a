package app.sheet;

import android.app.Activity;
import android.graphics.Typeface;

import com.wy.color.pianoblock.MyiApplication;

/**
 * Makes sure the app's typeface is set before a screen draws text with it.
 */
public class FontHelper {

    public static void load(Activity activity) {
        if (MyiApplication.typeface == null) {
            MyiApplication.typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        }
    }
}
