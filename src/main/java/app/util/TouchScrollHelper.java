/*
 * Lets the user drag a NoteView hand marker sideways over the keyboard of ActivitySimulatePiano2,
 * and turns its new left edge into a starting key. The constructor stores the activity in a static
 * field that every listener uses, so it must run before any marker is dragged. attachTouchListener
 * or attachDefaultTouchListener installs a PianoScrollListener on a marker. Each accepted move
 * picks a key slot from the marker's left edge, sets beginNum1 or beginNum2 from beginNums,
 * refreshes that hand and saves the value to preferences.
 */
package app.util;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import app.piano.NoteView;

import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.simulate.ActivitySimulatePiano2;

public class TouchScrollHelper {
    public static ActivitySimulatePiano2 pianoActivity;
    /**
     * Cooldown in milliseconds that attachDefaultTouchListener passes on.
     */
    public int touchCooldownMs;

    public TouchScrollHelper(ActivitySimulatePiano2 activity, int touchCooldownMs) {
        pianoActivity = activity;
        this.touchCooldownMs = touchCooldownMs;
    }

    public static void attachTouchListener(NoteView noteView, long cooldownMillis) {
        noteView.setOnTouchListener(new PianoScrollListener(cooldownMillis));
    }

    public void attachDefaultTouchListener(NoteView noteView) {
        attachTouchListener(noteView, touchCooldownMs);
    }

    public static class PianoScrollListener implements View.OnTouchListener {
        public long downTime;
        public float startX;
        public float startY;
        public long minInterval;

        public PianoScrollListener(long minInterval) {
            this.minInterval = minInterval;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    // Start time for the cooldown check in ACTION_MOVE.
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves within minInterval ms of the touch-down are ignored; with 200, a move
                    // 150 ms after down does nothing.
                    if (System.currentTimeMillis() - downTime < minInterval) break;
                    // Offsets are measured from the down point, not from the last move, and added
                    // to the view's current bounds.
                    float dx = event.getX() - startX;
                    float dy = event.getY() - startY;
                    // With no horizontal motion the bounds stay as they are.
                    if (dx == 0) break;
                    int l = (int) (view.getLeft() + dx);
                    int t = view.getTop();
                    int r = (int) (view.getRight() + dx);
                    int b = view.getBottom();
                    // The left edge clamps to 0. r keeps the old right edge and is only used for
                    // the screen-width test below.
                    if (l <= 0) {
                        l = 0;
                        r = view.getRight();
                    }
                    // Past the MyiApplication.screenWidth limit the move is dropped and the view
                    // keeps its bounds.
                    if (r >= MyiApplication.screenWidth) {
                        r = view.getRight();
                        l = view.getLeft();
                    }
                    // The width is always handMarkerWidth, whatever r holds; top and bottom stay
                    // the same.
                    view.layout(l, t, l + MyiApplication.handMarkerWidth, b);
                    // Integer division gives the key under the left edge: l of 250 with keyWidth
                    // 60 gives slot 4.
                    int keySlot = l / ActivitySimulatePiano2.keyWidth;
                    // Only markers with id 1 or 2 change a starting key. Id 1 saves to
                    // piano_beginnum_1 and id 2 to piano_beginnum_2, committed on every accepted
                    // move.
                    if (((NoteView) view).getMy_id() == 1) {
                        ActivitySimulatePiano2.beginNum1 = ActivitySimulatePiano2.beginNums[keySlot];
                        pianoActivity.refreshHandOne();
                        SharedPreferences.Editor editor = MyiApplication.getDrawEditor(pianoActivity);
                        editor.putInt("piano_beginnum_1", ActivitySimulatePiano2.beginNum1);
                        editor.commit();
                    }
                    if (((NoteView) view).getMy_id() == 2) {
                        ActivitySimulatePiano2.beginNum2 = ActivitySimulatePiano2.beginNums[keySlot];
                        pianoActivity.refreshHandTwo();
                        SharedPreferences.Editor editor = MyiApplication.getDrawEditor(pianoActivity);
                        editor.putInt("piano_beginnum_2", ActivitySimulatePiano2.beginNum2);
                        editor.commit();
                    }
                    break;
            }
            // Returning true for every action keeps this view receiving the rest of the gesture.
            return true;
        }
    }
}
