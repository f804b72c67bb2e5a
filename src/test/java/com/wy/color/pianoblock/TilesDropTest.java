/*
 * Robolectric tests drive ActivityTilesDrop, the screen whose note-carrying tiles are
 * MyFrameLayouts, through the TileRun helpers. Each test runs the launcher first, starts the
 * screen with a song of nine equal 480-tick tiles, taps through the decor view, and checks the
 * notes recorded in TileRun.played, the score text, tile positions and the pause dialog. The fall
 * runs on a real background thread, so the tests mix real sleeps with advances of the main
 * looper's test clock. The private helpers at the end poll for that thread by class name among all
 * live threads.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TilesDropTest {

	@Before
	public void setUp() {
		TileRun.startApp();
	}

	@Test
	public void tapsPlayAndScoreTheTilesFallAndBackPausesAndExits() throws Exception {
		ActivityTilesDrop a = TileRun.start(ActivityTilesDrop.class,
				TileRun.intent(ActivityTilesDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		// blocks returns tiles in view-tree order, keeping only those whose soundlist is non-null,
		// so index 0 and 1 are the first two such tiles in that order.
		MyFrameLayout first = TileRun.blocks(a).get(0), second = TileRun.blocks(a).get(1);
		TileRun.tap(a, first);
		// The note is recorded off the test thread, so awaitPlayed polls for up to 2 s (200 rounds
		// of 10 ms) before the list is read.
		TileRun.awaitPlayed(1);
		assertEquals(60, (int) TileRun.played.get(0));
		// the game thread moves the tiles down as the clock goes
		int top = TileRun.top(second);
		// Each round advances one 16 ms frame and then sleeps 10 ms of real time so the game
		// thread gets a chance to move the tiles.
		for (int i = 0; i < 10; i++) {
			TileRun.idle(16);
			Thread.sleep(10);
		}
		TileRun.idle(16);
		// Screen y grows downward, so a larger top means the tile fell.
		assertTrue(TileRun.top(second) > top);
		TileRun.tap(a, second);
		TileRun.awaitPlayed(2);
		assertEquals(61, (int) TileRun.played.get(1));
		assertEquals(1, second.is_pressed);
		assertEquals("2", a.score_view.getText().toString());
		// Back opens the pause dialog; its exit button is expected to set result code 1 and finish
		// the screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aTapOnEmptySpaceEndsTheRunWithARedBarAndBackExits() throws Exception {
		ActivityTilesDrop a = TileRun.start(ActivityTilesDrop.class,
				TileRun.intent(ActivityTilesDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		MyFrameLayout first = TileRun.blocks(a).get(0), second = TileRun.blocks(a).get(1);
		TileRun.tap(a, first);
		// the second tile's row holds no other tile: a tap one lane beside it is a wrong tap
		int w = second.getWidth(), lane = (second.getLeft() / w + 1) % 4;
		float x = lane * w + w / 2f, y = TileRun.top(second) + second.getHeight() / 2f;
		TileRun.down(a, x, y);
		TileRun.up(a, x, y);
		// redBar returns the first view with a solid red ColorDrawable background; its margins
		// must match the tapped lane's left edge and the tap's y, truncated.
		FrameLayout.LayoutParams bar = (FrameLayout.LayoutParams) TileRun.redBar(a).getLayoutParams();
		assertEquals(lane * w, bar.leftMargin);
		assertEquals((int) y, bar.topMargin);
		// the fall stops: the game thread ends and the tiles stay where they are
		assertTrue(gameThreadEnds());
		// Positions are compared after the looper settles, across a further 100 ms of frames.
		TileRun.idle(50);
		int top = TileRun.top(second);
		TileRun.idle(100);
		assertEquals(top, TileRun.top(second));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void afterBackResumeLetsTheTilesFallAgainAndExitEndsTheGameThread() throws Exception {
		ActivityTilesDrop a = TileRun.start(ActivityTilesDrop.class,
				TileRun.intent(ActivityTilesDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		MyFrameLayout first = TileRun.blocks(a).get(0), second = TileRun.blocks(a).get(1);
		TileRun.tap(a, first);
		// the tiles fall a while, then pause long enough for the game thread's loop to be compiled
		assertTrue(fallsBelow(second, TileRun.top(second) + 20));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Thread.sleep(500);
		TileRun.idle(50);
		// The top is taken while paused, so falling below it after resume shows the fall
		// restarted.
		int top = TileRun.top(second);
		ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
		assertTrue(fallsBelow(second, top));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertTrue(gameThreadEnds());
	}

	@Test
	public void theFirstTileTappedAgainNeitherScoresNorStartsAnotherGameThread() throws Exception {
		ActivityTilesDrop a = TileRun.start(ActivityTilesDrop.class,
				TileRun.intent(ActivityTilesDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		MyFrameLayout first = TileRun.blocks(a).get(0);
		TileRun.tap(a, first);
		// Counting live game threads before and after the second tap shows that the repeat tap
		// starts none.
		int threads = gameThreads();
		TileRun.tap(a, first);
		assertEquals(threads, gameThreads());
		TileRun.awaitPlayed(1);
		// The extra real wait gives a second note time to be recorded if one were played.
		Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(60), TileRun.played);
		assertEquals("1", a.score_view.getText().toString());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
	}

	@Test
	public void closingTheScreenWithoutExitEndsTheGameThread() throws Exception {
		// Built without TileRun.start, so the choreographer is not paused and notes are not
		// recorded; only the lifecycle end is checked.
		ActivityController<ActivityTilesDrop> screen = Robolectric.buildActivity(ActivityTilesDrop.class,
				TileRun.intent(ActivityTilesDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480)).setup();
		TileRun.tap(screen.get(), TileRun.blocks(screen.get()).get(0));
		screen.pause().stop().destroy();
		assertTrue(gameThreadEnds());
	}

	/** Lets the game thread move the tiles, up to 5 s, until the tile is below top. */
	private static boolean fallsBelow(View tile, int top) throws InterruptedException {
		// Up to 500 rounds of 10 ms real sleep plus one 16 ms frame; the final comparison is
		// returned, so a timeout yields false.
		for (int i = 0; i < 500 && TileRun.top(tile) <= top; i++) {
			Thread.sleep(10);
			TileRun.idle(16);
		}
		return TileRun.top(tile) > top;
	}

	/** Waits up to 5 s for the screen's game thread to end. */
	private static boolean gameThreadEnds() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			if (gameThreads() == 0)
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** The screen's game threads alive now. */
	private static int gameThreads() {
		int alive = 0;
		// A nested class's runtime name ends in Outer$Inner, so matching that suffix counts only
		// the screen's game threads.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().endsWith("ActivityTilesDrop$GameThread"))
				alive++;
		return alive;
	}
}
