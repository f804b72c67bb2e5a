package app.piano.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that something could not be done.
 */
public class ErrorReporter {

    public static void report(String message, Activity activity) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }
}
