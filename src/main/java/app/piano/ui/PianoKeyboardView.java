/*
 * Builds an on-screen piano of notes 24 to 107 as absolutely positioned child views, and turns
 * touches on it into lit keys, played notes and progress through a sheet-music step. The
 * constructor sizes the keys from the hand type's note range. computeLayout then sets key widths
 * and a negative horizontal shift, and createKeys places every white key and then every black key
 * using that shift. TouchListener hit-tests each pointer, black keys first, plays the note through
 * AsyncNotePlayer and passes new presses to onKeyTapped, which marks matching notes of the current
 * step played. Key sizes, the shift and the white note list are static, so all instances share the
 * values the latest one computed.
 */
package app.piano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotro.SheetMusicWaitActivity;
import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.piano.AsyncNotePlayer;
import app.piano.LayoutBounds;
import app.sheet.PlaybackTracks;
import app.ui.keyboard.SoundKeyView;
import app.util.DebugLogger;

/**
 * Keys are children of one frame, placed by left margins; keys outside the shown range sit at
 * negative or off-screen margins rather than inside a scrolling parent.
 */
public class PianoKeyboardView extends FrameLayout {

    /**
     * Key sizes in pixels, static and rewritten by each constructor and computeLayout;
     * blackKeyHeight is 6/14 of whiteKeyHeight, e.g. 280 gives 120.
     */
    public static int blackKeyHeight;
    public static int whiteKeyHeight;
    public static int blackKeyWidth;
    public static int whiteKeyWidth;

    /**
     * Maps a note number to its key view, white or black; filled by createKeys and read by
     * releaseKey.
     */
    public HashMap<Integer, SoundKeyView> keyViewsByNote;
    public FrameLayout keyContainer;
    /**
     * Note numbers at offsets 0, 2, 4, 5, 7, 9 and 11 within each block of 12 from 24, the piano's
     * white keys, 49 in all; with blackKeyNotes at offsets 1, 3, 6, 8 and 10 it covers 24 to 107
     * once each.
     */
    public static Integer[] whiteKeyNotes =
            {24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57, 59,
                    60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95,
                    96, 98, 100, 101, 103, 105, 107};
    public Integer[] blackKeyNotes = {25, 27, 30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56, 58, 61, 63, 66, 68, 70, 73, 75, 78, 80, 82, 85, 87, 90, 92, 94, 97, 99, 102, 104, 106};

    /**
     * Horizontal pixel shift added to every key's left margin; zero or negative, set by
     * computeLayout.
     */
    public static int scrollOffset;
    /**
     * Number of white keys that share the screen width; 14 until the constructor recomputes it.
     */
    public static int whiteKeyCount = 14;

    public List<SoundKeyView> whiteKeyViews;
    public List<SoundKeyView> blackKeyViews;
    /**
     * Maps a MotionEvent pointer index to the key that pointer last pressed, so a move can reset
     * the key it slid off.
     */
    public HashMap<Integer, SoundKeyView> pressedKeys;
    public Activity activity;
    /**
     * List views over the note arrays, used for contains lookups; whiteKeyList is static and
     * replaced by each constructor.
     */
    public List blackKeyList;
    public static List whiteKeyList;
    /**
     * Static, so if the hand type matches none of the three cases, a new instance keeps the start note
     * left by the previous one.
     */
    public static int startNote = 24;
    /**
     * Running count of matched notes within the current step, kept across taps and reset to 0 when
     * it equals the step's note count.
     */
    public int playedNotes = 0;

    public PianoKeyboardView(final Activity context, int width, int height) {
        super(context);

        this.keyViewsByNote = new HashMap<>();
        this.whiteKeyViews = new ArrayList<>();
        this.blackKeyViews = new ArrayList<>();
        this.pressedKeys = new HashMap<>();
        this.activity = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout and returns the root, so keys are
        // added directly to this view and clearKeys removes them.
        this.keyContainer = (FrameLayout) inflater.inflate(R.layout.piano_key_container, this);

        blackKeyList = Arrays.asList(blackKeyNotes);
        whiteKeyList = Arrays.asList(whiteKeyNotes);
        whiteKeyHeight = height;
        // Counts white keys in the hand type's note range, which sets how many white keys share the
        // screen width.
        int whiteKeysInRange = 0;

        // Only the hand-type strings right, left and two set startNote and a count; e.g. a range
        // of 48 to 71 holds 14 white keys.
        if(MyiApplication.handType.equals("right"))
        {
            startNote=LayoutBounds.rightStartNote;
            for (int i =LayoutBounds.rightStartNote; i <=LayoutBounds.rightEndNote; i++) {
                if (whiteKeyList.contains(i))
                {
                    whiteKeysInRange++;
                }
            }
        }

        if(MyiApplication.handType.equals("left"))
        {
            startNote=LayoutBounds.leftStartNote;
            for (int i =LayoutBounds.leftStartNote; i <=LayoutBounds.leftEndNote; i++) {
                if (whiteKeyList.contains(i))
                {
                    whiteKeysInRange++;
                }
            }
        }

        if(MyiApplication.handType.equals("two"))
        {
            startNote=LayoutBounds.twoHandStartNote;
            for (int i =LayoutBounds.twoHandStartNote; i <=LayoutBounds.twoHandEndNote; i++) {
                if (whiteKeyList.contains(i))
                {
                    whiteKeysInRange++;
                }
            }

        }

        whiteKeyCount=whiteKeysInRange;

        // At least 14 white keys are always shown. An unknown hand type counts 0 and also ends up with
        // 14.
        if(whiteKeyCount<14)
            whiteKeyCount=14;

        blackKeyHeight = whiteKeyHeight* 6 / 14;
        DebugLogger.log("height============" + height);
        DebugLogger.log("piano_black_height============" + blackKeyHeight);
        DebugLogger.log("piano_white_height============" + whiteKeyHeight);
        // computeLayout must run before createKeys, which reads the widths and scrollOffset it
        // sets.
        this.computeLayout();
        this.createKeys();

        this.keyContainer.setOnTouchListener(new PianoKeyboardView.TouchListener());
    }

    /**
     * Derives key widths from the screen width and the white key count, then turns startNote into
     * a left shift. With a screen width of 1400 and 14 white keys, each white key is 100 wide and
     * each black key 66.
     */
    public final void computeLayout() {
        this.whiteKeyWidth = MyiApplication.screenWidth/ whiteKeyCount;
        PianoKeyboardView.blackKeyWidth = PianoKeyboardView.whiteKeyWidth* 2 / 3;

        // Number of white keys below the start note, used to shift the keyboard left
        int offset = 0;
        // Counts the white notes from startNote-1 down to 24; for startNote 48 that is 14 (24 to
        // 47), giving scrollOffset -1400 at width 100, so note 48 lands at margin 0.
        for (int i = startNote - 1; i > 23; --i) {
            if (whiteKeyList.contains(i)) {
                ++offset;
            }
        }

        // The highest start that still fills the screen with whiteKeyCount white keys: with 49
        // white notes and 14 shown that is index 35, note 84. A later start is clamped to it so no
        // blank space shows on the right.
        int lastStartNote=(Integer) whiteKeyList.get(whiteKeyList.size()-whiteKeyCount);
        if(lastStartNote<startNote)
        {
            offset=whiteKeyList.size()-whiteKeyCount;
            startNote=lastStartNote;
        }
        PianoKeyboardView.scrollOffset = -offset * PianoKeyboardView.whiteKeyWidth;
        whiteKeyList.lastIndexOf(startNote);

    }

    /**
     * Adds all 49 white keys first, then all 35 black keys, so black keys draw above the white
     * ones they overlap. Each key's id is its note number, and keyIndex 1 or 2 marks it white or
     * black, which the release and touch code read to pick a background.
     */
    public final void createKeys() {
        // One-element array holding the running white key position, so the n-th white key sits at
        // scrollOffset plus n widths.
        final int[] whiteKeyIndex = {0};
        final int whiteorblack=1;
        for (int i = 24; i <= 107; i++) {

            if (whiteKeyList.contains(i)) {
                final SoundKeyView key = new SoundKeyView(this.activity);
                key.setId(i);
                key.keyIndex =1;
                key.setBackgroundResource(R.drawable.piano_key_frame);
                FrameLayout.LayoutParams keyLayoutParams = new FrameLayout.LayoutParams(whiteKeyWidth, whiteKeyHeight);
                keyLayoutParams.leftMargin = PianoKeyboardView.scrollOffset + whiteKeyWidth* whiteKeyIndex[0];
                keyLayoutParams.topMargin = 0;
                this.keyContainer.addView(key, keyLayoutParams);
                ++whiteKeyIndex[0];

                // The label is octave plus note name: note 60 gives octave 60/12-1 = 4 and
                // noteNames[0], and note 35 gives octave 1 and noteNames[11].
                int octave = i/12-1;
                int noteInOctave = i%12;
                String noteName=LayoutBounds.noteNames[noteInOctave];
                TextView notes_keyboard_key_textview = new TextView(this.activity);
                // The label is tagged 1, which never equals the tag alter, so the overlay lookups
                // never remove labels.
                notes_keyboard_key_textview.setTag(whiteorblack);
                notes_keyboard_key_textview.setGravity(Gravity.CENTER);
                // The label colour changes every 12 notes from 24, so each band (24-35, 36-47 and
                // so on up to 96-107) has its own colour.
                if (i >= 24 & i <= 35) {
                    notes_keyboard_key_textview.setTextColor(Color.argb(0xff,  239, 29, 1));
                }else if (i >= 36 & i <= 47) {
                    notes_keyboard_key_textview.setTextColor(Color.argb(0xff,  239, 135, 1));
                }

                if (i >= 48 & i <= 59) {
                    notes_keyboard_key_textview.setTextColor(Color.argb(0xff, 68, 239, 1));
                }if (i >= 60 & i <= 71) {
                    notes_keyboard_key_textview.setTextColor(Color.argb(0xff, 1,  225, 207));
                }

                if (i >= 72 & i <= 83) {
                    notes_keyboard_key_textview.setTextColor(Color.argb(0xff, 1, 124, 139));
                }if (i >= 84 & i <= 95) {
                    notes_keyboard_key_textview.setTextColor(Color.argb(0xff,  203, 1, 239));
                }

                if (i <= 107  & i>=96) {
                    notes_keyboard_key_textview.setTextColor(Color.argb(0xff, 239, 1, 214));
                }

                notes_keyboard_key_textview.setText(octave+noteName);
                notes_keyboard_key_textview.setTextSize(8);
                RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpText.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lpText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                notes_keyboard_key_textview.setGravity(Gravity.CENTER);
                key.addView(notes_keyboard_key_textview, lpText);
                this.whiteKeyViews.add(key);
                this.keyViewsByNote.put(i, key);
            }
        }


        // whiteOffset counts the white notes up to and including i, so for a black note it is one
        // past the index of the white key just below it.
        int whiteOffset = 0;

        for (int i = 24; i <= 107; i++) {

            if (whiteKeyList.contains(i)) {
                whiteOffset++;
            }

            if (blackKeyList.contains(i)) {

                SoundKeyView key = new SoundKeyView(this.activity);
                key.keyIndex =2;
                key.setId(i);
                key.setBackgroundResource(R.drawable.piano_black_key_frame);
                FrameLayout.LayoutParams keyLayoutParams = new FrameLayout.LayoutParams(blackKeyWidth, blackKeyHeight);
                // A black key starts two thirds of the way into the white key below it and is two
                // thirds wide, so it straddles the border with the next white key; at width 100,
                // note 25 spans 66 to 132 before the shift.
                keyLayoutParams.leftMargin = PianoKeyboardView.scrollOffset + (whiteOffset - 1) * PianoKeyboardView.whiteKeyWidth + PianoKeyboardView.whiteKeyWidth * 2 / 3;
                keyLayoutParams.topMargin = 0;
                this.keyContainer.addView(key, keyLayoutParams);
                this.blackKeyViews.add(key);
                this.keyViewsByNote.put(i, key);
            }
        }

    }

    /**
     * Removes every child of this view, which includes all keys; the note map and key lists still
     * hold them.
     */
    public void clearKeys() {
        this.removeAllViews();
    }

    /**
     * Restores the key's unlit frame, clears its pressed state and removes the overlay onKeyTapped
     * added. The note must be one createKeys built, 24 to 107, or the map lookup has no key to act
     * on.
     */
    public void releaseKey(int note) {
        SoundKeyView pressed_up = keyViewsByNote.get(note);
        DebugLogger.log("pressed_up.whiteorblack===========" + pressed_up.keyIndex);
        if (pressed_up.keyIndex == 1) {
            pressed_up.setBackgroundResource(R.drawable.piano_key_frame);
            pressed_up.setPressed(false);
            View alternateView = pressed_up.findViewWithTag("alter");
            if (alternateView != null) {
                pressed_up.removeView(alternateView);
            }
        }

        if (pressed_up.keyIndex == 2) {

            pressed_up.setBackgroundResource(R.drawable.piano_black_key_frame);
            pressed_up.setPressed(false);

            View alternateView = pressed_up.findViewWithTag("alter");
            if (alternateView != null) {
                pressed_up.removeView(alternateView);
            }
        }

    }

    /**
     * Lights the key and checks it against every note of the current step. Each match is marked
     * played and gets a shrinking overlay.
     */
    public  void onKeyTapped(final SoundKeyView key) {
        if (key.keyIndex == 1) {
            key.setBackgroundResource(R.drawable.piano_key_frame_light);
        }

        if (key.keyIndex == 2) {
            key.setBackgroundResource(R.drawable.piano_black_key_frame_light);
        }


        // Looks up the notes expected at the current step; nothing is matched when there are none
        // or the list is empty.
        ArrayList<ScheduledNote> scheduledNotes = PlaybackTracks.waitingSteps.get(PlaybackTracks.currentStepIndex);
        if (scheduledNotes != null&&scheduledNotes.size()>0) {

          for (ScheduledNote s : scheduledNotes) {
                // A key's id is its note number, so this compares the step note with the pressed
                // key.
                if(s.note==key.getId())
                {
                    s.played=true;
                    DebugLogger.log("============tapped=========");
                    DurationCalculator durationCalculator = new DurationCalculator(MyiApplication.ticksPerQuarter);
                    // DurationCalculator turns the note's tick length into a duration using the
                    // song's ticks per quarter, and that value divided by 1000 becomes the
                    // animation length in milliseconds.
                    int duration = durationCalculator.durationOf(s.ticks) / 1000;
                    final LinearLayout shakeLayout = new LinearLayout(this.activity);
                    // The tag alter lets releaseKey and the up handler find and remove this
                    // overlay.
                    shakeLayout.setTag("alter");
                    shakeLayout.setBackgroundResource(R.drawable.piano_key_frame_light);
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(key.getWidth(), key.getHeight());
                    lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    key.addView(shakeLayout, lps);
                    // Keeps the width and shrinks the height from full to zero about the top-left
                    // pivot, so the lit overlay drains upward over the note's duration.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    scaleAnimation.setDuration(duration);
                    shakeLayout.startAnimation(scaleAnimation);

                    // Only in SheetMusicWaitActivity does a match advance the sheet and count
                    // toward the step; notePlayed runs on every match, before the count is
                    // checked.
                    if (this.activity instanceof SheetMusicWaitActivity) {
                        SheetMusicWaitActivity sheetMusicWaitActivity = (SheetMusicWaitActivity) this.activity;
                        sheetMusicWaitActivity.player.getsheetmusic().notePlayed();



                        // Counts matches, not distinct notes. A tap on a note that appears twice
                        // in the step adds 2.
                        playedNotes = playedNotes + 1;

                        // Once the count reaches the step's note count, it resets and
                        // player.stepPlayed() is called.
                        if (playedNotes == scheduledNotes.size()) {
                            playedNotes = 0;
                            ((SheetMusicWaitActivity) this.activity).player.stepPlayed();
                        }
                    }
                }
            }


        }

    }


    /**
     * Returns the first black key whose bounds strictly contain (x, y) in this view's coordinates,
     * or null; points exactly on an edge miss. The bounds use the shared static size rather than
     * the view's measured size.
     */
    public final SoundKeyView findBlackKey(float x, float y) {
        for (int i = 0; i < blackKeyViews.size(); i++) {
            SoundKeyView currentChild = this.blackKeyViews.get(i);

            if (currentChild.getLeft() < x && x < currentChild.getLeft() + blackKeyWidth) {
                if (currentChild.getTop() < y && y < currentChild.getTop() + blackKeyHeight) {
                    Log.d("abc", currentChild.getId() + "");

                    return currentChild;
                }
            }
        }

        return null;
    }


    /**
     * Static form used by TouchListener.
     */
    public static SoundKeyView blackKeyAt(PianoKeyboardView pianoKeyboardView, float x, float y) {
        return (pianoKeyboardView.findBlackKey(x, y));
    }

    /**
     * The same hit test over white keys. Black keys overlap white ones, so callers test black keys
     * first.
     */
    public final SoundKeyView findWhiteKey(float x, float y) {
        for (int i = 0; i < this.whiteKeyViews.size(); i++) {
            SoundKeyView currentChild = this.whiteKeyViews.get(i);

            if (currentChild.getLeft() < x && x < currentChild.getLeft() + whiteKeyWidth) {
                if (currentChild.getTop() < y && y < currentChild.getTop() + whiteKeyHeight) {
                    return currentChild;
                }
            }
        }

        return null;
    }


    public static SoundKeyView whiteKeyAt(PianoKeyboardView pianoKeyboardView, float x, float y) {
        return (pianoKeyboardView.findWhiteKey(x, y));
    }

    /**
     * Handles every pointer of each event in turn, applying the event's masked action to the key
     * under each pointer index.
     */
    public class TouchListener implements OnTouchListener {

        @SuppressLint({"ClickableViewAccessibility"})
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            for (int count = 0; count < event.getPointerCount(); count++) {
                SoundKeyView white_Layout_child;
                SoundKeyView black_Layout_child;
                int action = event.getActionMasked();

                switch (action) {

                    case MotionEvent.ACTION_DOWN: {

                        Log.d("abc", "MotionEvent.ACTION_DOWN num:point :" + count);

                        Log.d("abc", "event.getX(count):" + event.getX(count));
                        Log.d("abc", "event.getY(count):" + event.getY(count));


                        // Black keys are tested first because they lie over parts of white keys,
                        // and a touch there must sound the black note.
                        if ((black_Layout_child = blackKeyAt(PianoKeyboardView.this, event.getX(count), event.getY(count))) == null) {
                            if ((white_Layout_child = whiteKeyAt(PianoKeyboardView.this, event.getX(count), event.getY(count))) != null) {

                                Log.d("abc", "whitepresses_piano_key.getId():" + white_Layout_child.getId());

                                // A key already pressed is neither relit nor replayed, so holding
                                // it does not sound it twice.
                                if (!white_Layout_child.isPressed()) {
                                    white_Layout_child.setBackgroundResource(R.drawable.piano_key_frame_light);
                                    new AsyncNotePlayer(activity.getApplicationContext()).playNoteAsync(white_Layout_child.getId());
                                    PianoKeyboardView.this.onKeyTapped(white_Layout_child);
                                }

                                white_Layout_child.setPressed(true);
                                pressedKeys.put(count, white_Layout_child);
                            }
                        } else {
                            if (!black_Layout_child.isPressed()) {

                                Log.d("abc", "blackpresses_piano_key.getId():" + black_Layout_child.getId());
                                black_Layout_child.setBackgroundResource(R.drawable.piano_key_frame_light);
                                new AsyncNotePlayer(activity.getApplicationContext()).playNoteAsync(black_Layout_child.getId());
                                PianoKeyboardView.this.onKeyTapped(black_Layout_child);
                            }

                            black_Layout_child.setPressed(true);
                            pressedKeys.put(count, black_Layout_child);
                        }

                        break;
                    }
                    // Up events reset the key under each pointer's position to its normal frame
                    // and remove any overlay, without touching onKeyTapped or pressedKeys.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP: {
                        Log.d("abc", "MotionEvent.ACTION_POINTER_UP num:point :" + count);
                        SoundKeyView pressed_up;
                        if ((pressed_up = blackKeyAt(PianoKeyboardView.this, event.getX(count), event.getY(count))) == null) {
                            if ((pressed_up = whiteKeyAt(PianoKeyboardView.this, event.getX(count), event.getY(count))) != null) {

                                pressed_up.setBackgroundResource(R.drawable.piano_key_frame);
                                pressed_up.setPressed(false);
                                View alternateView = pressed_up.findViewWithTag("alter");
                                if (alternateView != null)
                                    pressed_up.removeView(alternateView);

                            }
                        } else {

                            pressed_up.setBackgroundResource(R.drawable.piano_black_key_frame);
                            pressed_up.setPressed(false);
                            View alternateView = pressed_up.findViewWithTag("alter");
                            if (alternateView != null)
                                pressed_up.removeView(alternateView);

                        }
                        break;
                    }
                    // Sliding onto a different key unlights the key this pointer held, leaving any
                    // overlay in place, and lights and plays the new one. onKeyTapped is not
                    // called, so slides never count toward the step.
                    case MotionEvent.ACTION_MOVE: {

                        if ((black_Layout_child = blackKeyAt(PianoKeyboardView.this, event.getX(count), event.getY(count))) == null) {

                            if ((white_Layout_child = whiteKeyAt(PianoKeyboardView.this, event.getX(count), event.getY(count))) != null) {

                                // White keys react to a move only once some pointer has a recorded
                                // key.
                                if (pressedKeys.size() > 0) {

                                    if (null != pressedKeys.get(count) && pressedKeys.get(count).getId() != white_Layout_child.getId()) {
                                        if (pressedKeys.get(count).keyIndex == 1) {
                                            pressedKeys.get(count).setBackgroundResource(R.drawable.piano_key_frame);
                                            pressedKeys.get(count).setPressed(false);
                                        } else if (pressedKeys.get(count).keyIndex == 2) {

                                            pressedKeys.get(count).setBackgroundResource(R.drawable.piano_black_key_frame);
                                            pressedKeys.get(count).setPressed(false);
                                        }

                                    }

                                    if (!white_Layout_child.isPressed()) {
                                        white_Layout_child.setBackgroundResource(R.drawable.piano_key_frame_light);
                                        new AsyncNotePlayer(activity.getApplicationContext()).playNoteAsync(white_Layout_child.getId());
                                    }

                                    white_Layout_child.setPressed(true);

                                    pressedKeys.put(count, white_Layout_child);
                                }
                            }

                        } else {
                            // & binds tighter than &&, so this reads (size > 0 & entry not null)
                            // && different id; the black key below is lit even when the map is
                            // empty.
                            if (pressedKeys.size() > 0 & null != pressedKeys.get(count) && pressedKeys.get(count).getId() != black_Layout_child.getId()) {
                                if (pressedKeys.get(count).keyIndex == 1) {
                                    pressedKeys.get(count).setBackgroundResource(R.drawable.piano_key_frame);
                                    pressedKeys.get(count).setPressed(false);
                                } else if (pressedKeys.get(count).keyIndex == 2) {
                                    pressedKeys.get(count).setBackgroundResource(R.drawable.piano_black_key_frame);
                                    pressedKeys.get(count).setPressed(false);
                                }
                            }

                            if (!black_Layout_child.isPressed()) {

                                black_Layout_child.setBackgroundResource(R.drawable.piano_black_key_frame_light);
                                new AsyncNotePlayer(activity.getApplicationContext()).playNoteAsync(black_Layout_child.getId());

                            }
                            black_Layout_child.setPressed(true);
                            pressedKeys.put(count, black_Layout_child);

                        }

                        break;
                    }
                    // Handles extra fingers like ACTION_DOWN but without first changing the
                    // background; onKeyTapped lights the key.
                    case MotionEvent.ACTION_POINTER_DOWN: {

                        Log.d("abc", "MotionEvent.ACTION_DOWN num:point :" + count);

                        // The first pointer is handled by ACTION_DOWN
                        if (count > 0) {
                            if ((black_Layout_child = blackKeyAt(PianoKeyboardView.this, event.getX(count), event.getY(count))) == null) {
                                if ((white_Layout_child = whiteKeyAt(PianoKeyboardView.this, event.getX(count), event.getY(count))) != null) {

                                    Log.d("abc", "whitepresses_piano_key.getId():" + white_Layout_child.getId());

                                    if (!white_Layout_child.isPressed()) {
                                        new AsyncNotePlayer(activity.getApplicationContext()).playNoteAsync(white_Layout_child.getId());
                                        PianoKeyboardView.this.onKeyTapped(white_Layout_child);
                                    }

                                    white_Layout_child.setPressed(true);
                                    pressedKeys.put(count, white_Layout_child);
                                }
                            } else {
                                if (!black_Layout_child.isPressed()) {
                                    new AsyncNotePlayer(activity.getApplicationContext()).playNoteAsync(black_Layout_child.getId());
                                    PianoKeyboardView.this.onKeyTapped(black_Layout_child);
                                }

                                black_Layout_child.setPressed(true);
                                pressedKeys.put(count, black_Layout_child);
                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
            }

            // Returning true consumes the event, so this view keeps receiving the rest of the
            // gesture.
            return true;
        }
    }
}
