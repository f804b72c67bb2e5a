/*
 * Drives the sheet-music screen the way a user reaches it: a song is opened through the launcher's
 * dialog, a mode is picked, and the started intent is built into the activity. open and play share
 * that path, touch presses a key on the keyboard view, and idle moves the main looper's clock, on
 * which every timed step here depends. Wait-mode progress is read from PlaybackTracks' static step
 * index and step list, which every test shares.
 */
package com.cyvotro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.Screens;
import com.wy.color.pianoblock.study.ActivityPractice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.midi.device.ports.MidiReceiver;
import app.midi.events.MidiEventListener;
import app.piano.Playback;
import app.piano.ui.MidiFileLoader;
import app.piano.ui.PianoKeyboardView;
import app.sheet.PlaybackTracks;
import app.ui.keyboard.SoundKeyView;
import app.util.WaitDialogLauncher;

@RunWith(RobolectricTestRunner.class)
public class SheetMusicWaitActivityTest {
    private static final String PATH = "songs/pganqia/tradition/xiaoxingxing.mkd";

    /** Opens the song as the song list's play button does, picks the mode and plays. */
    private SheetMusicWaitActivity open(boolean wait) {
        // A bare Activity acts as the song list, so the intent the launcher starts can be read
        // from its shadow.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        new WaitDialogLauncher().openSong(list, new MidiFileLoader(Uri.parse("file:///android_asset/" + PATH), PATH), PATH, "");
        return play(list, wait);
    }

    /** Picks the mode in the dialog the list has opened and plays. */
    private SheetMusicWaitActivity play(Activity list, boolean wait) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(wait ? R.id.music : R.id.listenmusic).performClick();
        dialog.findViewById(R.id.playgamebutton).performClick();
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent; setup() takes it through create, start and resume.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SheetMusicWaitActivity.class.getName(), intent.getComponent().getClassName());
        SheetMusicWaitActivity activity = Robolectric.buildActivity(SheetMusicWaitActivity.class, intent).setup().get();
        idle(2000); // the player starts 2 s after the screen opens
        return activity;
    }

    /**
     * With the paused looper, posted tasks and delayed starts run only here: idleFor advances the
     * clock by ms and runs whatever falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Touches the key for a MIDI note at its horizontal middle and 90% of the way down, with a
     * down event and then an up event. getLeft and getTop place the point in the frame of the
     * key's parent, and the events go to keyContainer.
     */
    private static void touch(PianoKeyboardView piano, int note) {
        SoundKeyView key = piano.keyViewsByNote.get(note);
        float x = key.getLeft() + key.getWidth() / 2f;
        float y = key.getTop() + key.getHeight() * 0.9f;
        piano.keyContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        piano.keyContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void waitModeMovesOnOnlyWhenTheStepsKeysAreTouched() {
        SheetMusicWaitActivity activity = open(true);
        assertEquals("xiaoxingxing", activity.song.getTitle());
        assertEquals(0, PlaybackTracks.currentStepIndex);
        assertEquals(60, PlaybackTracks.waitingSteps.get(0).get(0).note);
        assertNotNull(activity.pianoView.keyViewsByNote.get(60).findViewWithTag("hint")); // "alterkeyboard" is on
        touch(activity.pianoView, 62);
        assertEquals(0, PlaybackTracks.currentStepIndex);
        touch(activity.pianoView, 60);
        assertEquals(1, PlaybackTracks.currentStepIndex);
        assertEquals(60, PlaybackTracks.waitingSteps.get(1).get(0).note);
        touch(activity.pianoView, 60);
        touch(activity.pianoView, 67);
        assertEquals(3, PlaybackTracks.currentStepIndex);
    }

    @Test
    public void listenModePressesTheSongsKeysInTime() {
        SheetMusicWaitActivity activity = open(false);
        PianoKeyboardView piano = activity.pianoView;
        assertTrue(piano.keyViewsByNote.get(60).isPressed()); // melody
        assertTrue(piano.keyViewsByNote.get(48).isPressed()); // accompaniment
        assertFalse(piano.keyViewsByNote.get(67).isPressed());
        idle(1000); // 960 ticks at 480 per quarter and 120 bpm
        assertTrue(piano.keyViewsByNote.get(67).isPressed());
        assertFalse(piano.keyViewsByNote.get(60).isPressed());
        assertTrue(PlaybackTracks.waitingSteps.isEmpty());
    }

    @Test
    public void listenModeFollowsTheSongsTempoChange() {
        // 两只老虎, third in the practice list, slows from 120 to 60 bpm for its last phrase
        Activity list = Screens.open(ActivityPractice.class, Screens.card(Screens.home(), Screens.PRACTICE)).get();
        ((ListView) list.findViewById(R.id.dlist)).getChildAt(2).findViewById(R.id.listplaybtn).performClick();
        final SheetMusicWaitActivity activity = play(list, false);
        // Each recorder logs the note, the simulated uptime and the player's tick. Putting them
        // into the shared playbacks map replaces the sounds for 64 and 65.
        final ArrayList<long[]> sounds = new ArrayList<long[]>(); // {note, time, cursor tick}
        for (final int note : new int[] {64, 65}) {
            MyiApplication.playbacks.put(note, new Playback() {
                @Override
                public void play(float rate) {
                    sounds.add(new long[] {note, SystemClock.uptimeMillis(), activity.player.getCurrentTick()});
                }
            });
        }
        idle(7500);
        assertEquals(6, sounds.size()); // E, E, E F, E F: the last two pairs a quarter apart
        assertEquals(65, sounds.get(5)[0]);
        // Sounds 2 and 3 are a quarter apart at 120 bpm (500 ms) and sounds 4 and 5 a quarter
        // apart at 60 bpm (1000 ms), so the ratio of the gaps is 2, give or take 0.05.
        assertEquals(2.0, (sounds.get(5)[1] - sounds.get(4)[1]) / (double) (sounds.get(3)[1] - sounds.get(2)[1]), 0.05);
        // The range 5760 to 6240 is tick 6000 give or take 240, which is half a quarter at 480
        // ticks per quarter.
        assertTrue(sounds.get(5)[2] >= 5760 && sounds.get(5)[2] <= 6240); // the cursor is between that E and F
    }

    @Test
    public void midiNoteOnAndOffPressAndReleaseTheKey() throws Exception {
        SheetMusicWaitActivity activity = open(true);
        MidiReceiver receiver = new MidiReceiver(new MidiEventListener(activity));
        SoundKeyView key = activity.pianoView.keyViewsByNote.get(60);
        receiver.send(new byte[] {(byte) 0x90, 60, 100}, 0, 3);
        assertNotNull(key.findViewWithTag("alter"));
        assertEquals(1, PlaybackTracks.currentStepIndex);
        receiver.send(new byte[] {(byte) 0x80, 60, 64}, 0, 3);
        assertNull(key.findViewWithTag("alter"));
    }

    @Test
    public void backTwiceLeavesNoLateStartOrKeyToCrash() throws Exception {
        SheetMusicWaitActivity activity = open(true);
        activity.rebuildSheetView(activity.settings); // as a settings change does: a new start in 2 s
        MidiReceiver receiver = new MidiReceiver(new MidiEventListener(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        idle(2000);
        receiver.send(new byte[] {(byte) 0x90, 60, 100}, 0, 3);
        receiver.send(new byte[] {(byte) 0x80, 60, 64}, 0, 3);
    }

    @Test
    public void settingsAreStoredUnderTheChecksumAndApplyOnReopen() {
        SheetMusicWaitActivity activity = open(true);
        shadowOf(activity).clickMenuItem(R.id.settings_menu_item);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        settings.scrollVert.setChecked(true);
        settings.instruments[0].setText("40");
        settings.finish();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        String stored = activity.getPreferences(Context.MODE_PRIVATE).getString(activity.checksum + "", null);
        assertNotNull(stored);
        assertEquals(3, activity.rootLayout.getChildCount()); // player, new sheet, new keyboard
        SheetMusicWaitActivity again = open(true);
        assertEquals(activity.checksum, again.checksum);
        assertEquals(40, again.settings.instruments[0]);
        assertTrue(again.settings.scrollVert);
        assertFalse(again.settings.defaultInstruments);
    }

    @Test
    public void saveAsWritesOnePngPerPage() {
        SheetMusicWaitActivity activity = open(true);
        shadowOf(activity).clickMenuItem(R.id.sheetmusic_saveas);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/CyvoTro");
        int pages = activity.sheetView.getPageCount();
        for (int p = 1; p <= pages; p++) {
            assertTrue(new File(dir, "xiaoxingxing" + p + ".png").length() > 0);
        }
        assertFalse(new File(dir, "xiaoxingxing" + (pages + 1) + ".png").exists());
    }

    @Test
    public void aFileOfSixBytesIsRefused() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(list.getCacheDir(), "short.mkd");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3, 4, 5, 6});
        out.close();
        new WaitDialogLauncher().openSong(list, new MidiFileLoader(Uri.fromFile(file), "short.mkd"), "short.mkd", "");
        assertNull(shadowOf(list).getNextStartedActivity());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error: Unable to open song: short", shadowOf(error).getMessage().toString());
    }
}
