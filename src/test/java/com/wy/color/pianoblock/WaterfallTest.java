/*
 * Robolectric tests, in a 731x411 dp landscape config, drive WaterfallActivity2, the practice
 * screen where notes fall onto a PianoKeyboard. They cover the once-only tutorial dialog, the MIDI
 * connection label and the pause and exit dialogs. They also cover wait mode, where the fall halts
 * at each note until it is played over MIDI or on the screen keys, and multitouch, scroll and zoom
 * on the keyboard. Tests share static state: the activity's running and updating flags,
 * MyiApplication settings, and LayoutBounds values that one test sets directly. The game loop runs
 * in real time, so runUntil mixes real sleeps with main-looper idles.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.piano.LayoutBounds;
import app.piano.PianoKeyboard;
import app.piano.WaterfallView;
import app.piano.game.ui.dialog.StudyDialog;
import app.ui.keyboard.SoundKeyView;

import com.wy.color.pianoblock.study.ActivityPractice;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class WaterfallTest {

	@After
	public void stopTheLoop() {
		// These statics outlive a test, so each test ends with the loop stopped and the MIDI flag
		// restored.
		WaterfallActivity2.running = false;
		MyiApplication.midiConnected = true;
	}

	/**
	 * Depth-first search returning the first PianoKeyboard found, or null.
	 */
	private static PianoKeyboard keyboard(View view) {
		if (view instanceof PianoKeyboard) {
			return (PianoKeyboard) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				PianoKeyboard found = keyboard(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Exact match on the whole text, leading space included.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (hasText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Lets the game loop run in real time (its start waits 2 s of the main clock). */
	private static boolean runUntil(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
		// Moves the test clock 2.1 s, past the loop's 2 s wait, then polls every 5 ms of real
		// time, idling the looper each round; false on timeout.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(5);
		}
		return false;
	}

	@Test
	public void firstTimeTutorialThenBackPausesAndExits() {
		// The intent of the practice list's first entry, reused at the end to reopen the screen.
		ActivityPractice list = PracticeTest.openList().get();
		Intent intent = PracticeTest.practice(list, 0).intent;
		ActivityController<WaterfallActivity2> controller = Screens.open(WaterfallActivity2.class, intent);
		WaterfallActivity2 practice = controller.get();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial instanceof StudyDialog && tutorial.isShowing());
		Button next = (Button) tutorial.findViewById(R.id.bt_next);
		// Two clicks reach the tutorial's last page, where the button reads 开始 and the third click
		// closes it.
		next.performClick();
		next.performClick();
		assertEquals("开始", next.getText().toString());
		assertEquals(R.drawable.two_start3, shadowOf(tutorial.findViewById(R.id.iv_icon).getBackground()).getCreatedFromResId());
		next.performClick();
		assertFalse(tutorial.isShowing());
		// Closing the tutorial stores the flag that keeps it from showing again and starts the
		// fall.
		assertTrue(MyiApplication.preferences.getBoolean("neveralert_studydropblock", false));
		assertTrue(WaterfallActivity2.updating);

		assertTrue(hasText(practice.getWindow().getDecorView(), " 智能钢琴：未连接"));
		MyiApplication.midiConnected = true; // a MIDI keyboard was plugged in meanwhile
		// The connection label is refreshed on resume from midiConnected.
		controller.pause().resume();
		assertTrue(hasText(practice.getWindow().getDecorView(), " 智能钢琴：已连接"));

		// Back pauses the fall and opens a dialog; buttonok resumes it and buttonexit finishes
		// with result code 1.
		practice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog pause = ShadowDialog.getLatestDialog();
		assertFalse(WaterfallActivity2.updating);
		pause.findViewById(R.id.buttonok).performClick();
		assertFalse(pause.isShowing());
		assertTrue(WaterfallActivity2.updating);
		practice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonexit).performClick();
		assertTrue(practice.isFinishing());
		assertEquals(1, shadowOf(practice).getResultCode());

		// Clearing the shadow's dialogs makes a null latest dialog prove that none was shown on
		// reopening.
		ShadowDialog.reset();
		Screens.open(WaterfallActivity2.class, intent);
		assertNull(ShadowDialog.getLatestDialog()); // the tutorial shows only once
	}

	@Test
	public void waitModeHoldsEachRightHandNoteUntilItsKeyIsPlayed() throws Exception {
		Screens.home();
		// Setting the flag skips the tutorial so play starts at once.
		MyiApplication.editor.putBoolean("neveralert_studydropblock", true).commit();
		MyiApplication.noteSoundsOn = true;
		// Records, in order, each time one of these four notes sounds.
		List<Integer> sounded = Screens.recordSounds(60, 62, 61, 48);
		HashMap<Integer, ArrayList<int[]>> phrases = new HashMap<Integer, ArrayList<int[]>>();
		// Phrase 0 holds 60 and 48, phrase 4 holds 62 and the black key 61; the right-hand range
		// 60 to 72 below covers all of them but 48.
		phrases.put(0, new ArrayList<int[]>(Arrays.asList(new int[] { 60, 80, 1, 2 }, new int[] { 48, 80, 1, 3 })));
		phrases.put(4, new ArrayList<int[]>(Arrays.asList(new int[] { 62, 80, 1, 2 }, new int[] { 61, 80, 1, 2 })));
		LayoutBounds.unitNanos = 50000000L; // 40 px between phrases 0 and 4
		LayoutBounds.tempoMap = new HashMap<Integer, Long>();
		LayoutBounds.startIndex = 0;
		LayoutBounds.totalSteps = 4;
		LayoutBounds.rightStartNote = 60;
		LayoutBounds.rightEndNote = 72;
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WaterfallActivity2.class);
		intent.putExtra("serial_melody", phrases);
		final WaterfallActivity2 practice = Screens.open(WaterfallActivity2.class, intent).get();
		PianoKeyboard keys = keyboard(practice.getWindow().getDecorView());

		// 60 reaches the keyboard: it sounds by itself and play stops there
		assertTrue(runUntil(20000, () -> sounded.contains(60) && !WaterfallActivity2.updating));
		// After a further 200 ms the fall is still halted and the screen open: the hold lasts
		// until 60 is played.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(WaterfallActivity2.updating);
		assertFalse(practice.isFinishing());

		// A MIDI note-on for the awaited note restarts the fall at once.
		practice.onMidiText("NoteOn(0, 60, 90)"); // played on a MIDI keyboard
		assertTrue(WaterfallActivity2.updating);
		assertTrue(runUntil(20000, () -> sounded.contains(61) && !WaterfallActivity2.updating)); // 62 and 61 reached the keyboard

		final List<Integer> drawnLefts = new ArrayList<Integer>();
		// The waterfall is the second child of the content view's first child.
		View waterfall = ((ViewGroup) ((ViewGroup) practice.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		((WaterfallView) waterfall).drawNotes(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				drawnLefts.add((int) left);
			}
		}, null);
		// the black key's note is seen falling too
		assertEquals(Arrays.asList(keys.keysById.get(62).getLeft(), keys.keysById.get(61).getLeft()), drawnLefts);

		// The touch is 5 px above the key's bottom, in keyboard coordinates.
		SoundKeyView key62 = keys.keysById.get(62);
		float x = key62.getLeft() + key62.getWidth() / 2f, y = key62.getHeight() - 5;
		keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)); // played on screen
		keys.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Playing 62 on screen is not enough while 61 of the same phrase is still pending.
		assertFalse(WaterfallActivity2.updating); // 61 is still to be played
		practice.onMidiText("NoteOn(0, 61, 90)");
		assertTrue(WaterfallActivity2.updating);
		// Once the last phrase leaves the screen, the activity finishes with result code 1.
		assertTrue(runUntil(20000, practice::isFinishing)); // the last phrase left the screen
		assertEquals(1, shadowOf(practice).getResultCode());
		// The MIDI note-ons add no entries; the final 62 is the one pressed on the screen.
		assertEquals(Arrays.asList(60, 48, 62, 61, 62), sounded);
	}

	/**
	 * Every pointer is placed at y 100.
	 */
	private static MotionEvent touch(int action, float... xs) {
		float[] xys = new float[2 * xs.length];
		for (int i = 0; i < xs.length; i++) {
			xys[2 * i] = xs[i];
			xys[2 * i + 1] = 100;
		}
		return touchAt(action, xys);
	}

	@Test
	public void backKeyShowsTheExitDialogAndKeepsTheScreen() {
		Screens.home();
		MyiApplication.editor.putBoolean("neveralert_studydropblock", true).commit();
		WaterfallActivity2 practice = Screens.open(WaterfallActivity2.class, PracticeTest.practice(PracticeTest.openList().get(), 0).intent).get();
		// A full back press, down and up, shows a dialog but leaves the screen open.
		practice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		practice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(practice.isFinishing());
	}

	@Test
	public void liftingOneOfTwoFingersKeepsTheOtherKeyDown() {
		Screens.home();
		MyiApplication.editor.putBoolean("neveralert_studydropblock", true).commit();
		WaterfallActivity2 practice = Screens.open(WaterfallActivity2.class, PracticeTest.practice(PracticeTest.openList().get(), 0).intent).get();
		PianoKeyboard keys = keyboard(practice.getWindow().getDecorView());
		SoundKeyView white = keys.keysById.get(60), black = keys.keysById.get(61);
		// The white key is touched 5 px above its bottom, the black key 5 px below its top.
		float[] at = { white.getLeft() + 5, white.getHeight() - 5, black.getLeft() + 5, 5 };
		keys.dispatchTouchEvent(touchAt(MotionEvent.ACTION_DOWN, at[0], at[1]));
		keys.dispatchTouchEvent(touchAt(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, at));
		// While pressed, the black key shows the key_black_p drawable.
		assertEquals(R.drawable.key_black_p, shadowOf(black.getBackground()).getCreatedFromResId());
		// Lifting pointer 1 releases only the black key; the white key stays down.
		keys.dispatchTouchEvent(touchAt(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, at));
		assertTrue(white.isPressed());
		assertFalse(black.isPressed());
	}

	/** A touch event with pointers at the given x, y pairs. */
	private static MotionEvent touchAt(int action, float... xys) {
		// Pointer ids are 0, 1, ... in pair order; an odd trailing value is dropped by the integer
		// division.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xys.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xys.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xys[2 * i];
			at[i].y = xys[2 * i + 1];
		}
		// Down and event times are 0, with one pointer per x, y pair.
		return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void oneFingerScrollsTheKeyboardAndTwoFingersZoomIt() {
		Screens.home();
		MyiApplication.editor.putBoolean("neveralert_studydropblock", true).commit();
		ActivityPractice list = PracticeTest.openList().get();
		WaterfallActivity2 practice = Screens.open(WaterfallActivity2.class, PracticeTest.practice(list, 0).intent).get();
		View screen = ((ViewGroup) practice.findViewById(android.R.id.content)).getChildAt(0);
		SoundKeyView key60 = keyboard(screen).keysById.get(60);
		int left = key60.getLeft(), width = key60.getWidth();

		// A one-finger drag of 60 px halts the fall until the finger lifts, then shifts the keys
		// 60 px once layout runs.
		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160));
		assertFalse(WaterfallActivity2.updating); // held while the hand is on the screen
		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160));
		assertTrue(WaterfallActivity2.updating);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left + 60, key60.getLeft());

		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// Spreading two fingers from 100 px to 300 px apart widens the keys by 20 px.
		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200));
		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 400)); // 100 px apart, then 300
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(width + 20, key60.getWidth());
	}
}
