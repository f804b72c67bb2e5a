package app.sheet;

import android.app.Activity;

import com.wy.color.pianoblock.MyiApplication;

/**
 * Gives a screen the app's theme.
 */
public class ThemeHelper {

    public static void apply(Activity activity) {
        activity.setTheme(MyiApplication.themeResId);
    }
}
