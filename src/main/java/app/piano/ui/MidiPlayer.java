/*
 * Plays a parsed song in one of two modes and shows its state in a bar with play, pause and stop
 * buttons. attach must come first: it groups the chosen hand's notes into steps of equal start
 * tick for wait mode, and builds a time-sorted list of press and release events over all notes for
 * listen mode. In wait mode the current step is published in the shared PlaybackTracks map and the
 * keyboard advances it through stepPlayed. In listen mode a main-thread runnable fires events
 * against elapsed uptime. pause and stop empty the shared step map and remove any keys or hint
 * marks the player placed.
 */
package app.piano.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.piano.Playback;
import core.framework.app.piano.DisplayUtil;
import app.sheet.HandSettings;
import app.sheet.PlaybackTracks;
import app.ui.keyboard.SoundKeyView;

/**
 * The player bar at the top of the sheet screen, and the player itself.
 * Wait mode (MyiApplication.waitForKeys): the chosen hand's notes are taken step by step (the
 * notes that start together); each step is put into PlaybackTracks.waitingSteps at
 * currentStepIndex and the player waits until the keyboard has played it and calls stepPlayed().
 * Listen mode: every note sounds in time and its key is pressed and released on the keyboard.
 */
public class MidiPlayer extends LinearLayout {
    private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;
    private static final String HINT = "hint";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView status;
    private int state = STOPPED;
    private boolean waitMode;
    private MidiSong song;
    private SheetView sheet;
    /**
     * Wait-mode steps: each inner list holds the notes sharing one start tick, in notesOf order
     * (start, then key).
     */
    private final ArrayList<ArrayList<ScheduledNote>> steps = new ArrayList<ArrayList<ScheduledNote>>();
    /** Listen mode: key events {ms, note, 1 press / 0 release}, in time order. */
    private final ArrayList<long[]> events = new ArrayList<long[]>();
    /**
     * Next listen event to fire; only stop sets it back to 0, so pause and start continue from
     * here.
     */
    private int eventIndex;
    /**
     * Uptime matching song time zero; start moves it back by positionMs so a resumed pause picks
     * up where it left off.
     */
    private long startUptime;
    private long positionMs;
    /**
     * Keys pressed by listen mode, so that release and clearKeys let go only of these.
     */
    private final HashSet<Integer> pressed = new HashSet<Integer>();
    /**
     * Notes whose key got a hint mark, so clearKeys can find the marks again.
     */
    private final HashSet<Integer> hinted = new HashSet<Integer>();

    private final Runnable listenTick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startUptime;
            // A late tick fires every overdue event in one pass, keeping their sorted order.
            while (eventIndex < events.size() && events.get(eventIndex)[0] <= elapsed) {
                long[] e = events.get(eventIndex++);
                if (e[2] == 1) {
                    press((int) e[1]);
                } else {
                    release((int) e[1]);
                }
            }
            positionMs = elapsed;
            sheet.invalidate();
            // After the last event playback ends through stop, which rewinds to the start.
            if (eventIndex >= events.size()) {
                stop();
            } else {
                // The next tick waits until the next event, clamped to 1–50 ms so the sheet is
                // redrawn at least every 50 ms; e.g. an event 120 ms ahead gives 50, one already
                // due gives 1.
                handler.postDelayed(this, Math.max(1, Math.min(50, events.get(eventIndex)[0] - elapsed)));
            }
        }
    };

    public MidiPlayer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // 40dp high: the screen sizes the keyboard by that height.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 40)));
        setBackgroundColor(Color.rgb(40, 40, 48));
        addButton(R.string.player_play).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        addButton(R.string.player_pause).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        addButton(R.string.player_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setPadding(20, 0, 0, 0);
        addView(status);
    }

    private Button addButton(int text) {
        Button b = new Button(getContext());
        b.setText(text);
        addView(b);
        return b;
    }

    /** Lets the volume keys set the music volume while the screen is shown. */
    public static void setup(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void attach(MidiSong song, SettingsData settings, SheetView sheet) {
        // Clears the previous song's keys, hint marks and shared step before the fields change.
        stop();
        this.song = song;
        this.sheet = sheet;
        // The mode is read only here, so a later change of the global flag takes effect on the
        // next attach.
        waitMode = MyiApplication.waitForKeys;
        steps.clear();
        ArrayList<ScheduledNote> step = null;
        // notesOf sorts by start, so comparing with the current step's first note is enough to
        // start a new step; e.g. starts 0, 0, 480 give steps [0, 0] and [480].
        for (ScheduledNote n : song.notesOf(HandSettings.hand)) {
            if (step == null || step.get(0).start != n.start) {
                step = new ArrayList<ScheduledNote>();
                steps.add(step);
            }
            step.add(n);
        }
        events.clear();
        // Event times are milliseconds: durationOf gives microseconds from the song start through
        // the tempo map, divided by 1000.
        DurationCalculator calc = new DurationCalculator(MyiApplication.ticksPerQuarter);
        // notesOf(2) takes every track, so listen mode plays both hands whichever hand is chosen.
        for (ScheduledNote n : song.notesOf(2)) {
            events.add(new long[]{calc.durationOf(n.start) / 1000, n.note, 1});
            events.add(new long[]{calc.durationOf(n.start + n.ticks) / 1000, n.note, 0});
        }
        // Stable sort by time, releases first, so a repeated key is let go and pressed again.
        java.util.Collections.sort(events, new java.util.Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[2], b[2]);
            }
        });
        // Resets position, step index and played flags against the new song and refreshes the
        // status text.
        stop();
    }

    public SheetView getsheetmusic() {
        return sheet;
    }

    /** The tick the player is on: the step it waits for, or the time it has played to. */
    public long getCurrentTick() {
        if (waitMode) {
            // Past the last step the tick reads 0.
            return PlaybackTracks.currentStepIndex < steps.size() ? steps.get(PlaybackTracks.currentStepIndex).get(0).start : 0;
        }
        // positionMs is turned back into microseconds and mapped to a tick through the same tempo
        // map as the events.
        return new DurationCalculator(MyiApplication.ticksPerQuarter).tickAt(positionMs * 1000L);
    }

    /** The notes of the step the player waits on (wait mode), else null. */
    public ArrayList<ScheduledNote> currentStep() {
        // Null when stopped, in listen mode, or once the index is past the last step.
        return waitMode && state != STOPPED && PlaybackTracks.currentStepIndex < steps.size() ? steps.get(PlaybackTracks.currentStepIndex) : null;
    }

    public void start() {
        // From PAUSED this resumes; before attach it does nothing.
        if (song == null || state == PLAYING) {
            return;
        }
        state = PLAYING;
        if (waitMode) {
            // A hand with no notes stops at once instead of waiting on a step that does not exist.
            if (steps.isEmpty()) {
                stop();
                return;
            }
            // Resuming in wait mode shows the same step again: pause emptied the shared map but
            // kept currentStepIndex.
            showStep();
        } else {
            startUptime = SystemClock.uptimeMillis() - positionMs;
            handler.post(listenTick);
        }
        update();
    }

    public void pause() {
        if (state != PLAYING) {
            return;
        }
        state = PAUSED;
        // Unlike stop, pause keeps positionMs, eventIndex and currentStepIndex, so start continues
        // from them.
        handler.removeCallbacks(listenTick);
        PlaybackTracks.waitingSteps.clear();
        clearKeys();
        update();
    }

    public void stop() {
        handler.removeCallbacks(listenTick);
        state = STOPPED;
        // The step index goes back to 0 and every note's played flag is cleared, so the next run
        // starts from scratch.
        PlaybackTracks.waitingSteps.clear();
        PlaybackTracks.currentStepIndex = 0;
        clearKeys();
        eventIndex = 0;
        positionMs = 0;
        if (song != null) {
            for (ScheduledNote n : song.notesOf(2)) {
                n.played = false;
            }
        }
        update();
    }

    public void release() {
        stop();
        // Drops everything still posted to this player's handler, not only listenTick.
        handler.removeCallbacksAndMessages(null);
    }

    /** The keyboard has played the step: move on to the next one, or stop after the last. */
    public void stepPlayed() {
        // Only a playing wait-mode player advances, so a call after pause or stop does nothing.
        if (state != PLAYING || !waitMode) {
            return;
        }
        // The finished step leaves the shared map before the index moves, so only the current step
        // stays in it.
        PlaybackTracks.waitingSteps.remove(PlaybackTracks.currentStepIndex);
        PlaybackTracks.currentStepIndex++;
        if (PlaybackTracks.currentStepIndex >= steps.size()) {
            // After the last step stop resets the index to 0.
            stop();
            return;
        }
        showStep();
        update();
    }

    private void showStep() {
        // Takes the previous step's marks off before this step's are added.
        clearKeys();
        ArrayList<ScheduledNote> step = steps.get(PlaybackTracks.currentStepIndex);
        PlaybackTracks.waitingSteps.put(PlaybackTracks.currentStepIndex, step);
        // Marks appear only with hints on and a keyboard attached; a note without a key view gets
        // none.
        if (MyiApplication.showKeyHints && piano() != null) {
            for (ScheduledNote n : step) {
                SoundKeyView key = piano().keyViewsByNote.get(n.note);
                if (key != null) {
                    View mark = new View(getContext());
                    mark.setTag(HINT);
                    mark.setBackgroundColor(Color.rgb(255, 150, 0));
                    // The mark spans the key's width at its top, a fifth of the key's height but
                    // at least 8 px; e.g. a 200 px key gets 40 px, a 30 px key 8 px.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(8, key.getLayoutParams().height / 5));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    key.addView(mark, lp);
                    hinted.add(n.note);
                }
            }
        }
    }

    private PianoKeyboardView piano() {
        return sheet == null ? null : sheet.piano;
    }

    private void press(int note) {
        // The sound comes from the preloaded playbacks by note number; a note without one is
        // silent but its key still moves.
        Playback playback = MyiApplication.playbacks.get(note);
        if (playback != null) {
            playback.play(1.0f);
        }
        SoundKeyView key = piano() == null ? null : piano().keyViewsByNote.get(note);
        // Only a note with a key view is recorded in pressed.
        if (key != null) {
            piano().onKeyTapped(key);
            key.setPressed(true);
            pressed.add(note);
        }
    }

    private void release(int note) {
        // A note that was never recorded in pressed is not released, so its release event does
        // nothing.
        if (pressed.remove(note)) {
            piano().releaseKey(note);
        }
    }

    /** Lets go of the keys the player pressed and takes the step's marks off. */
    private void clearKeys() {
        // Iterates a copy because release removes entries from pressed.
        for (Integer note : new ArrayList<Integer>(pressed)) {
            release(note);
        }
        if (piano() != null) {
            for (Integer note : hinted) {
                SoundKeyView key = piano().keyViewsByNote.get(note);
                View mark;
                // Loops until no mark is left, since a step holding the same key twice adds two
                // marks to it.
                while (key != null && (mark = key.findViewWithTag(HINT)) != null) {
                    key.removeView(mark);
                }
            }
        }
        hinted.clear();
        if (sheet != null) {
            sheet.invalidate();
        }
    }

    private void update() {
        String mode = getContext().getString(waitMode ? R.string.player_wait : R.string.player_listen);
        String text = mode;
        // The step counter is clamped to the total; e.g. index 2 of 5 steps shows 3/5.
        if (waitMode && !steps.isEmpty()) {
            text += " " + Math.min(PlaybackTracks.currentStepIndex + 1, steps.size()) + "/" + steps.size();
        }
        if (state == PAUSED) {
            text += " (" + getContext().getString(R.string.player_pause) + ")";
        }
        status.setText(text);
    }
}
