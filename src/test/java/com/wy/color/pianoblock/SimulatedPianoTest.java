/*
 * Tests of the two-hand simulated piano and its guide screen. They check the start note of each
 * hand, and that dragging a hand marker shifts that hand by white keys, saves the new start note
 * and stops at the left edge. They also check that touching a key sounds it through
 * MyiApplication.playbacks. One helper finds a key by its sound id; the other sends a down, move
 * and up to a marker.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.ui.keyboard.SoundKeyView;

import com.wy.color.pianoblock.simulate.ActivitySimulatePiano2;
import com.wy.color.pianoblock.simulate.ActivitySimulatePianoGuideDrag;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class SimulatedPianoTest {

	private static SoundKeyView key(FrameLayout hand, int note) {
		// Search is linear over the hand's children, and a missing note fails the test with an
		// AssertionError.
		for (int i = 0; i < hand.getChildCount(); i++) {
			SoundKeyView key = (SoundKeyView) hand.getChildAt(i);
			if (key.getSoundid() == note) {
				return key;
			}
		}
		throw new AssertionError("no key " + note);
	}

	private static void drag(View marker, float dx) {
		// All events start at (5, 5), and the move and the lift are shifted by dx pixels.
		marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		marker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5 + dx, 5, 0));
		marker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5 + dx, 5, 0));
	}

	@Test
	public void draggingAHandMarkerMovesSavesAndSoundsThatHandsKeyboard() {
		ActivitySimulatePiano2 piano = Screens.open(ActivitySimulatePiano2.class,
				Screens.card(Screens.home(), Screens.SIMULATE)).get();
		int keyWidth = ActivitySimulatePiano2.keyWidth;
		assertEquals(60, ((SoundKeyView) piano.handOne.getChildAt(0)).getSoundid());
		assertEquals(36, ((SoundKeyView) piano.handTwo.getChildAt(0)).getSoundid());
		assertEquals(21 * keyWidth, piano.markerOne.getLeft()); // 60 is the 22nd white key
		assertEquals(MyiApplication.handMarkerWidth, piano.markerOne.getWidth());

		// Seven white-key widths plus one pixel move hand one from 60 to 72.
		drag(piano.markerOne, 7 * keyWidth + 1); // one octave up
		// A -1000 px drag stops at the left end: hand two starts at 24 and its marker at left 0.
		drag(piano.markerTwo, -1000); // stops at the left end
		assertEquals(72, ((SoundKeyView) piano.handOne.getChildAt(0)).getSoundid());
		assertEquals(24, ((SoundKeyView) piano.handTwo.getChildAt(0)).getSoundid());
		assertEquals(72, MyiApplication.getDrawPreferences(piano).getInt("piano_beginnum_1", 0));
		assertEquals(24, MyiApplication.getDrawPreferences(piano).getInt("piano_beginnum_2", 0));

		List<Integer> played = Screens.recordSounds(72, 73, 24);
		for (int note : new int[] { 72, 73, 24 }) {
			// Notes above 60 are looked up on hand one, the others on hand two.
			FrameLayout hand = note > 60 ? piano.handOne : piano.handTwo;
			key(hand, note).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		assertEquals(Arrays.asList(72, 73, 24), played);

		// A new open reads piano_beginnum_1 and piano_beginnum_2 back.
		ActivitySimulatePiano2 again = Screens.open(ActivitySimulatePiano2.class,
				Screens.card(Screens.home(), Screens.SIMULATE)).get();
		assertEquals(72, ((SoundKeyView) again.handOne.getChildAt(0)).getSoundid());
		assertEquals(0, again.markerTwo.getLeft());
	}

	@Test
	public void usageGuideShowsOverThePianoUntilATap() {
		ActivitySimulatePianoGuideDrag guide = Screens.open(ActivitySimulatePianoGuideDrag.class,
				Screens.card(Screens.home(), Screens.GUIDE)).get();
		assertTrue(guide.guide.isShown());
		assertTrue(guide.markerOne.isShown());
		guide.guide.performClick();
		assertEquals(View.GONE, guide.guide.getVisibility());
		// Once the guide is hidden, hand one must hold HAND_KEYS keys with keyIndex 1.
		assertEquals(ActivitySimulatePiano2.HAND_KEYS, countWhiteKeys(guide.handOne));
	}

	private static int countWhiteKeys(FrameLayout hand) {
		int n = 0;
		for (int i = 0; i < hand.getChildCount(); i++) {
			// Only keys whose keyIndex is 1 are counted.
			n += ((SoundKeyView) hand.getChildAt(i)).keyIndex == 1 ? 1 : 0;
		}
		return n;
	}
}
