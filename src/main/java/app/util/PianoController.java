/*
 * Holds no state: the constructor ignores its activity and release does nothing.
 */
package app.util;

import android.app.Activity;

public class PianoController {
    public PianoController(Activity activity) {
    }

    public void release() {
    }
}
