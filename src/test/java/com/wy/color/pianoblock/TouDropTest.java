/*
 * Robolectric tests drive ActivityTiles2TouDrop, whose tiles are MyTiles, through TileRun. They
 * start the screen with equal 480-tick songs, or one with a 960-tick entry, and tap, hold or use
 * two fingers through the decor view. They then check recorded notes, the score text, the pause
 * dialog, the hold highlight's height and where tiles stop. The tests show that tapping the lowest
 * tile starts the fall without sounding or scoring. One test drives the lifecycle through a
 * controller to go into the background and come back.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TouDropTest {

	@Before
	public void setUp() {
		TileRun.startApp();
	}

	@Test
	public void tapsPlayAndScoreTheTilesFallAndBackPausesAndExits() throws Exception {
		ActivityTiles2TouDrop a = TileRun.start(ActivityTiles2TouDrop.class,
				TileRun.intent(ActivityTiles2TouDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		// tiles sorts by screen y, largest first, so index 0 is the bottom tile.
		MyTiles first = TileRun.tiles(a).get(0), second = TileRun.tiles(a).get(1);
		// the first tile only starts the fall
		int top = TileRun.top(second);
		// Tapping the bottom tile starts the fall, so 100 ms of frames later the second tile is
		// lower.
		TileRun.tap(a, first);
		TileRun.idle(100);
		assertTrue(TileRun.top(second) > top);
		TileRun.tap(a, second);
		TileRun.awaitPlayed(1);
		// The first recorded note is the second tile's 61, so the start tile played nothing.
		assertEquals(61, (int) TileRun.played.get(0));
		assertEquals(1, second.is_pressed);
		assertEquals("1", a.score_view.getText().toString());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLongTileHeldToItsEndWithOneFingerScoresItsHeights() {
		ActivityTiles2TouDrop a = TileRun.start(ActivityTiles2TouDrop.class,
				TileRun.intent(ActivityTiles2TouDrop.class, 480, 480, 960, 480, 480, 480, 480, 480, 480));
		MyTiles longTile = TileRun.tiles(a).get(1);
		TileRun.tap(a, TileRun.tiles(a).get(0));
		float[] hold = TileRun.bottomOf(longTile);
		TileRun.down(a, hold[0], hold[1]);
		// held until the tile's top has nearly passed the finger
		for (int i = 0; i < 500 && TileRun.top(longTile) < hold[1] - 30; i++)
			TileRun.idle(16);
		TileRun.up(a, hold[0], hold[1]);
		assertEquals("2", a.score_view.getText().toString());
	}

	@Test
	public void backBeforeTheFirstTapPausesAndResumes() {
		ActivityTiles2TouDrop a = TileRun.start(ActivityTiles2TouDrop.class,
				TileRun.intent(ActivityTiles2TouDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Resume must close the dialog even though the fall never started.
		ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLongTilesHoldHighlightRunsFromTheFingerToTheTilesBottom() {
		ActivityTiles2TouDrop a = TileRun.start(ActivityTiles2TouDrop.class,
				TileRun.intent(ActivityTiles2TouDrop.class, 480, 480, 960, 480, 480, 480, 480, 480, 480));
		MyTiles longTile = TileRun.tiles(a).get(1);
		float[] hold = TileRun.bottomOf(longTile); // 8 px above the tile's bottom
		TileRun.down(a, hold[0], hold[1]);
		// The highlight spans the 8 px from the finger to the tile's bottom, plus the screen's
		// longtoast_d offset.
		assertEquals(8 + a.longtoast_d, longTile.longtoase.getLayoutParams().height);
	}

	@Test
	public void aTappedTileTappedAgainNeitherScoresNorSoundsAgain() throws Exception {
		ActivityTiles2TouDrop a = TileRun.start(ActivityTiles2TouDrop.class,
				TileRun.intent(ActivityTiles2TouDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		MyTiles second = TileRun.tiles(a).get(1);
		// The tile is tapped twice without the start tap; only one 61 and one point may result.
		TileRun.tap(a, second);
		TileRun.tap(a, second);
		TileRun.awaitPlayed(1);
		Thread.sleep(50);
		assertEquals(Arrays.asList(61), TileRun.played);
		assertEquals("1", a.score_view.getText().toString());
	}

	@Test
	public void backFromTheBackgroundGoesOnWithTheSongAndTheBottomTilePlays() {
		// Set up by hand because the controller is needed for the lifecycle calls; twelve tiles
		// let the song outlast those on screen.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		ActivityController<ActivityTiles2TouDrop> screen = Robolectric.buildActivity(ActivityTiles2TouDrop.class,
				TileRun.intent(ActivityTiles2TouDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480, 480, 480, 480))
				.setup();
		ActivityTiles2TouDrop a = screen.get();
		TileRun.idle(50);
		TileRun.tap(a, TileRun.tiles(a).get(0));
		TileRun.idle(400); // the first tile has fallen out, the eighth note's tile has come in
		// Going to the background and back leaves a pause dialog, which resume closes.
		screen.pause().stop().restart().resume();
		ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
		MyTiles bottom = TileRun.tiles(a).get(0);
		// The tap lands 8 px below the tile's top rather than near its bottom.
		float x = TileRun.bottomOf(bottom)[0], y = TileRun.top(bottom) + 8;
		TileRun.down(a, x, y);
		TileRun.up(a, x, y);
		assertEquals(1, bottom.is_pressed);
		assertEquals("1", a.score_view.getText().toString());
		// once the bottom tile has fallen out, the next tile carries the song's ninth note
		TileRun.idle(300);
		java.util.List<MyTiles> tiles = TileRun.tiles(a);
		// The last tile is the highest; its first note entry should be 68, the ninth note (60 +
		// 8).
		assertEquals(68, tiles.get(tiles.size() - 1).soundlist.get(0)[0]);
	}

	@Test
	public void afterAWrongTapResumeLeavesTheTilesWhereTheyStopped() {
		ActivityTiles2TouDrop a = TileRun.start(ActivityTiles2TouDrop.class,
				TileRun.intent(ActivityTiles2TouDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		MyTiles second = TileRun.tiles(a).get(1);
		TileRun.tap(a, TileRun.tiles(a).get(0));
		TileRun.idle(50);
		// two fingers on the empty lanes beside the second tile: the second finger is a wrong tap
		int w = second.getWidth(), lane = second.getLeft() / w;
		float y = TileRun.top(second) + second.getHeight() / 2f;
		twoFingers(a, ((lane + 1) % 4 + 0.5f) * w, ((lane + 2) % 4 + 0.5f) * w, y);
		assertNotNull(TileRun.redBar(a));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
		int top = TileRun.top(second);
		TileRun.idle(100);
		// Resume after a wrong tap must not restart the fall.
		assertEquals(top, TileRun.top(second));
	}

	/** A first finger down at (x0, y), then a second at (x1, y). */
	private static void twoFingers(Activity activity, float x0, float x1, float y) {
		// The first finger goes down alone; the second follows as a pointer-down with pointer
		// index 1 shifted into the action and both pointers' coordinates.
		TileRun.down(activity, x0, y);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = 0;
		ids[1].id = 1;
		at[0].x = x0;
		at[1].x = x1;
		at[0].y = at[1].y = y;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now,
				MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}
}
