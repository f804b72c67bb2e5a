package com.wy.color.pianoblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.piano.Playback;

/** Shared setup of the tile screen tests: the app's state, a song's intent, taps and time. */
final class TileRun {

	static final List<Integer> played = Collections.synchronizedList(new ArrayList<Integer>());

	/** The app's start: the launcher sets the app up (sounds, permission) before any screen runs. */
	static void startApp() {
		Robolectric.buildActivity(ActivityEduSoftMain.class).setup();
	}

	/** Notes the notes that the app's sounds play, from now on. */
	static void recordNotes() {
		played.clear();
		for (int n = 24; n <= 107; n++) {
			final int note = n;
			final Playback sound = MyiApplication.playbacks.get(n);
			MyiApplication.playbacks.put(n, new Playback() {
				@Override
				public void play(float rate) {
					played.add(note);
					sound.play(rate);
				}
			});
		}
	}

	/** A starter's intent: one tile per length, notes 60, 61, ... with the given tick lengths. */
	static Intent intent(Class<? extends Activity> screen, int mini, int... lengths) {
		ArrayList<ArrayList<int[]>> melody = new ArrayList<ArrayList<int[]>>();
		HashMap<Integer, ArrayList<int[]>> back = new HashMap<Integer, ArrayList<int[]>>();
		for (int i = 0; i < lengths.length; i++) {
			ArrayList<int[]> tile = new ArrayList<int[]>();
			tile.add(new int[] { 60 + i, 0, lengths[i], 0 });
			melody.add(tile);
			ArrayList<int[]> chord = new ArrayList<int[]>();
			chord.add(new int[] { 48, 0, lengths[i], 0 });
			back.put(i, chord);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("serial_melody", melody);
		bundle.putSerializable("serial_back_melody", back);
		bundle.putSerializable("name", "小星星");
		bundle.putSerializable("nameid", "xiaoxingxing");
		bundle.putSerializable("table", "pganqia");
		bundle.putSerializable("mini_tileslength", mini);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtras(bundle);
		intent.putExtra("score", 0);
		intent.putExtra("gread", 0);
		intent.putExtra("velocity_f", 0f);
		return intent;
	}

	/** The tiles, lowest on the screen first. */
	static List<MyTiles> tiles(Activity activity) {
		List<MyTiles> found = new ArrayList<MyTiles>();
		collect(activity.getWindow().getDecorView(), MyTiles.class, found);
		Collections.sort(found, new Comparator<MyTiles>() {
			@Override
			public int compare(MyTiles a, MyTiles b) {
				return top(b) - top(a);
			}
		});
		return found;
	}

	static int top(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[1];
	}

	/** The tiles of the screens whose tiles are MyFrameLayouts (those that carry notes), in order. */
	static List<MyFrameLayout> blocks(Activity activity) {
		List<MyFrameLayout> found = new ArrayList<MyFrameLayout>();
		collect(activity.getWindow().getDecorView(), MyFrameLayout.class, found);
		for (int i = found.size() - 1; i >= 0; i--)
			if (found.get(i).soundlist == null)
				found.remove(i);
		return found;
	}

	private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/** Starts a screen with frames drawn every 16 ms of the test clock, as a device would. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		recordNotes();
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(50);
		return activity;
	}

	/** The middle of a tile's bottom edge, just inside it. */
	static float[] bottomOf(View tile) {
		int[] at = new int[2];
		tile.getLocationOnScreen(at);
		return new float[] { at[0] + tile.getWidth() / 2f, at[1] + tile.getHeight() - 8 };
	}

	/** The buttons on the screen (the result page has three). */
	static List<Button> buttons(View view, List<Button> found) {
		if (view instanceof Button)
			found.add((Button) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				buttons(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	/** The red bar a wrong tap leaves on the screen, or null. */
	static View redBar(Activity activity) {
		List<View> views = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), View.class, views);
		for (View view : views)
			if (view.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) view.getBackground()).getColor() == Color.RED)
				return view;
		return null;
	}

	static void down(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
	}

	static void up(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** A tap near the bottom of the view (the score strip at the top takes touches). */
	static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() - 8;
		down(activity, x, y);
		up(activity, x, y);
	}

	private static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lets ms of the test clock pass, a frame at a time. */
	static void idle(long ms) {
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
	}

	/** Waits for the sound threads to have played count notes. */
	static void awaitPlayed(int count) throws InterruptedException {
		for (int i = 0; i < 200 && played.size() < count; i++)
			Thread.sleep(10);
	}
}
