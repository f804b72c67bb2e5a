/*
 * Robolectric tests drive the landscape metronome as a user would. Each test opens it through the
 * home card, clicks pattern cells, sets the number pickers and presses play, then advances the
 * main looper and checks which tick sounds played, when they played and how the beat views look.
 * Ticks are caught by putting recorders into MyiApplication.playbacks under 10 and 11, and this
 * must happen before play is pressed. The last test relies on settings being kept between two
 * opens in the same test.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.piano.Playback;
import it.beppi.knoblibrary.Knob;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class MetronomeTest {

	/**
	 * Going through the home screen's metronome card also checks, in Screens.open, that the card
	 * really starts this activity.
	 */
	private static ActivityMetronomeHorizontal open() {
		ShadowChoreographer.setFrameDelay(Duration.ZERO); // a frame moves the clock no further
		return Screens.open(ActivityMetronomeHorizontal.class, Screens.card(Screens.home(), Screens.METRONOME)).get();
	}

	/**
	 * NumberPicker.setValue does not notify its listener, so the listener is called by hand with
	 * from as the old value the screen sees.
	 */
	private static void pick(ActivityMetronomeHorizontal m, int id, int from, int to) {
		NumberPicker picker = (NumberPicker) m.findViewById(id);
		picker.setValue(to);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, from, to);
	}

	/** Records when each tick sounds, in ms from now. */
	private static List<Long> tickTimes() {
		// One recorder serves both 10 and 11, so accented and plain ticks share one list. Times
		// count from this call, so call it right after open and before play; at the default tempo
		// the first tick reads 1000.
		final List<Long> times = new ArrayList<Long>();
		final long start = SystemClock.uptimeMillis();
		Playback tick = new Playback() {
			@Override
			public void play(float rate) {
				times.add(SystemClock.uptimeMillis() - start);
			}
		};
		MyiApplication.playbacks.put(10, tick);
		MyiApplication.playbacks.put(11, tick);
		return times;
	}

	/**
	 * Pattern {1, 0, 1} over two beats at 1000 ms per beat sounds at 1000 (accented), 1666, 2000
	 * and 2666, and the silent middle step plays nothing. The next bar starts accented again at
	 * 3000.
	 */
	@Test
	public void playTicksTheChosenPatternWithTheBarsFirstStepAccented() {
		ActivityMetronomeHorizontal m = open();
		List<Integer> played = Screens.recordSounds(10, 11);
		((ViewGroup) m.linearLayoutHashMap.get(5)).getChildAt(0).performClick(); // {1, 0, 1}
		pick(m, R.id.jiepai_np, 4, 2);
		m.play.performClick();

		// After 1000 ms only the bar's first, accented tick has sounded.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList(10), played);
		assertEquals(0xfffbf81b, ((ColorDrawable) m.beatViews.get(0).getBackground()).getColor());
		// By 1600 ms the first beat view has changed from its lit colour to another one.
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0xff6f063f, ((ColorDrawable) m.beatViews.get(0).getBackground()).getColor());
		ShadowLooper.idleMainLooper(1400, java.util.concurrent.TimeUnit.MILLISECONDS);
		// beat 1 at 1000 ms: steps 0 and 2 of 333 ms; beat 2 and 3 likewise, bar one again at 3000
		assertEquals(Arrays.asList(10, 11, 11, 11, 10), played);
	}

	/**
	 * The halves pattern ticks at 1000 and 1500. The switch at 1600 waits for the next beat, after
	 * which 1000 / 3 truncated to 333 gives 2000, 2333, 2666 and 3000.
	 */
	@Test
	public void eachPatternsStepsSplitTheBeatEvenly() {
		ActivityMetronomeHorizontal m = open();
		List<Long> times = tickTimes();
		((ViewGroup) m.linearLayoutHashMap.get(1)).getChildAt(0).performClick(); // {1, 1}
		m.play.performClick();
		TileRun.idle(1600);
		((ViewGroup) m.linearLayoutHashMap.get(3)).getChildAt(0).performClick(); // {1, 1, 1}
		TileRun.idle(1400);
		assertEquals(Arrays.asList(1000L, 1500L, 2000L, 2333L, 2666L, 3000L), times);
	}

	/**
	 * Play, stop at 1200 and play again at 1300 gives a tick at 2300, a full beat after the
	 * restart, instead of a leftover tick at 2000. After that there is one tick per beat.
	 */
	@Test
	public void stopThenPlayWithinABeatKeepsOneTickPerStep() {
		ActivityMetronomeHorizontal m = open();
		List<Long> times = tickTimes();
		m.play.performClick();
		TileRun.idle(1200);
		m.play.performClick();
		TileRun.idle(100);
		m.play.performClick();
		TileRun.idle(2200);
		assertEquals(Arrays.asList(1000L, 2300L, 3300L), times);
	}

	/**
	 * Ticks have sounded at 1000, 2000 and 3000. With the bar cut to two beats, the next tick at
	 * 4000 is accented as a new bar, and the second play press stops all further ticks.
	 */
	@Test
	public void fewerBeatsWhileABeatBeyondThemPlaysStartTheBarAgain() {
		ActivityMetronomeHorizontal m = open();
		List<Integer> played = Screens.recordSounds(10, 11);
		m.play.performClick();
		TileRun.idle(3010); // the third of four beats is lit, its dimming still queued
		pick(m, R.id.jiepai_np, 4, 2);
		TileRun.idle(1000);
		m.play.performClick();
		TileRun.idle(1000);
		assertEquals(Arrays.asList(10, 11, 11, 10), played);
	}

	@Test
	public void pauseAndResumeKeepOnePatternGrid() {
		ActivityController<ActivityMetronomeHorizontal> c = Screens.open(ActivityMetronomeHorizontal.class, Screens.card(Screens.home(), Screens.METRONOME));
		ViewGroup content = (ViewGroup) c.get().findViewById(R.id.relativeHorizontal);
		int children = content.getChildCount();
		// Pausing and resuming must not add a second pattern grid to relativeHorizontal.
		c.pause().resume();
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void knobAndButtonsSetTheTempoFromTheNextFingerLift() {
		ActivityMetronomeHorizontal m = open();
		TextView bpm = (TextView) m.findViewById(R.id.textViewbpmhorizontal);
		// Ten presses raise the shown tempo from 60 to 70. beatIntervalMs stays 1000 until an
		// ACTION_UP reaches the activity, then becomes 60000 / 70 = 857.
		for (int i = 0; i < 10; i++) {
			m.findViewById(R.id.jiepai_jia).performClick();
		}
		assertEquals("70", bpm.getText().toString());
		assertEquals(1000, m.beatIntervalMs);
		m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(857, m.beatIntervalMs);

		Knob knob = (Knob) m.findViewById(R.id.knob);
		knob.setState(3);
		assertEquals("73", bpm.getText().toString());
		knob.setState(0);
		// Turning the knob from state 0 to 29 counts as one step down (70 to 69), and going back
		// to 0 restores 70.
		knob.setState(29); // one step back past the start
		assertEquals("69", bpm.getText().toString());
		knob.setState(0);
		assertEquals("70", bpm.getText().toString());
		// Fifty presses down from 70 stop at 30.
		for (int i = 0; i < 50; i++) {
			m.findViewById(R.id.jiepai_jian).performClick();
		}
		assertEquals("30", bpm.getText().toString());
	}

	@Test
	public void beatCountSubdivisionAndPatternComeBackOnTheNextVisit() {
		ActivityMetronomeHorizontal m = open();
		// Picking 2 on the right picker is expected to give rightSubdivision 4. The beats
		// container's child count follows the restored beat count.
		pick(m, R.id.jiepai_np, 4, 3);
		pick(m, R.id.jiepai_np_right, 0, 2);
		((ViewGroup) m.linearLayoutHashMap.get(12)).getChildAt(1).performClick();
		m.finish();

		ActivityMetronomeHorizontal again = open();
		assertEquals(3, ((NumberPicker) again.findViewById(R.id.jiepai_np)).getValue());
		assertEquals(2, ((NumberPicker) again.findViewById(R.id.jiepai_np_right)).getValue());
		assertEquals(4, again.rightSubdivision);
		assertEquals(12, again.selectedPattern);
		assertEquals(3, ((ViewGroup) again.findViewById(R.id.beats)).getChildCount());
	}
}
