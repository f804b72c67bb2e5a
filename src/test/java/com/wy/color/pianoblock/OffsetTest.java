/*
 * Robolectric tests of the falling-tile game ActivityTilesAnimOffset, each started through TileRun
 * with nine 480 values. Tests tap tiles, advance time and read where a tile is drawn, which is its
 * layout top plus the actualDy of its TranslateAnim. They check the sounds played (60, 61, 62 in
 * order), the score text, pausing and resuming from the back dialog, the red bar after a wrong
 * tap, and the detaching of tiles that have fallen off the screen.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffsetTest {

	@Before
	public void setUp() {
		TileRun.startApp();
	}

	@Test
	public void tapsPlayAndScoreAndTheTilesFallOutOfTheScreen() throws Exception {
		ActivityTilesAnimOffset a = TileRun.start(ActivityTilesAnimOffset.class,
				TileRun.intent(ActivityTilesAnimOffset.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		List<MyFrameLayout> tiles = TileRun.blocks(a);
		// The first tap starts the fall. Within 50 ms the second tile's animation has started, and
		// tapping it plays 61 after 60 and raises the score to 2.
		TileRun.tap(a, tiles.get(0));
		TileRun.idle(50);
		assertTrue(tiles.get(1).getAnimation().hasStarted());
		TileRun.tap(a, tiles.get(1));
		TileRun.idle(20);
		TileRun.awaitPlayed(2);
		assertEquals(60, (int) TileRun.played.get(0));
		assertEquals(61, (int) TileRun.played.get(1));
		assertEquals("2", a.score_view.getText().toString());
		// a tap lands where a falling tile is drawn: its layout place moved down by its fall
		TileRun.idle(300);
		// The tap point's y is the layout top plus the animation's current Y translation, plus 8
		// px, so the touch lands just inside the tile's drawn top edge.
		MyFrameLayout third = tiles.get(2);
		Transformation fall = new Transformation();
		third.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), fall);
		float[] m = new float[9];
		fall.getMatrix().getValues(m);
		float x = TileRun.bottomOf(third)[0], y = TileRun.top(third) + m[Matrix.MTRANS_Y] + 8;
		TileRun.down(a, x, y);
		TileRun.up(a, x, y);
		TileRun.idle(20);
		TileRun.awaitPlayed(3);
		assertEquals(62, (int) TileRun.played.get(TileRun.played.size() - 1));
		assertEquals("3", a.score_view.getText().toString());
		// a fall takes translatetime (1300 ms) per screen height; a fallen tile leaves the screen
		TileRun.idle(1300);
		assertNull(tiles.get(0).getParent());
		assertNull(tiles.get(1).getParent());
		assertNotNull(tiles.get(7).getParent());
	}

	@Test
	public void theFirstTilesFallInStepAndBackPausesAndResumesThem() {
		ActivityTilesAnimOffset a = TileRun.start(ActivityTilesAnimOffset.class,
				TileRun.intent(ActivityTilesAnimOffset.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		List<MyFrameLayout> tiles = TileRun.blocks(a);
		TileRun.tap(a, tiles.get(0));
		TileRun.idle(200);
		// the first five tiles (the fifth parked above the screen) fall one tile height apart
		for (int i = 0; i < 4; i++)
			assertEquals(tiles.get(i + 1).getHeight(), drawnTop(tiles.get(i)) - drawnTop(tiles.get(i + 1)), 3);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TileRun.idle(16);
		// The top is read 16 ms after Back and must be exactly the same 300 ms later.
		float top = drawnTop(tiles.get(1));
		TileRun.idle(300);
		assertEquals(top, drawnTop(tiles.get(1)), 0);
		// Pressing resume in the dialog restarts the fall, so the top grows again.
		ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
		TileRun.idle(100);
		assertTrue(drawnTop(tiles.get(1)) > top);
	}

	@Test
	public void aTapOnEmptySpaceEndsTheRunWithARedBarAndBackExits() {
		ActivityTilesAnimOffset a = TileRun.start(ActivityTilesAnimOffset.class,
				TileRun.intent(ActivityTilesAnimOffset.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		MyFrameLayout second = TileRun.blocks(a).get(1);
		TileRun.tap(a, TileRun.blocks(a).get(0));
		TileRun.idle(50);
		// the second tile's row holds no other tile: a tap one lane beside it is a wrong tap
		int w = second.getWidth(), lane = (second.getLeft() / w + 1) % 4;
		float x = lane * w + w / 2f, y = drawnTop(second) + second.getHeight() / 2f;
		TileRun.down(a, x, y);
		TileRun.up(a, x, y);
		// The red bar is placed at the tapped lane's left edge and at the tap's y, truncated to an
		// int.
		FrameLayout.LayoutParams bar = (FrameLayout.LayoutParams) TileRun.redBar(a).getLayoutParams();
		assertEquals(lane * w, bar.leftMargin);
		assertEquals((int) y, bar.topMargin);
		// the fall stops
		TileRun.idle(16);
		float top = drawnTop(second);
		TileRun.idle(300);
		assertEquals(top, drawnTop(second), 0);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Exit sets result code 1 and finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aSecondTapOnTheStartedFirstTileChangesNothing() throws Exception {
		ActivityTilesAnimOffset a = TileRun.start(ActivityTilesAnimOffset.class,
				TileRun.intent(ActivityTilesAnimOffset.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		List<MyFrameLayout> tiles = TileRun.blocks(a);
		TileRun.tap(a, tiles.get(0));
		TileRun.idle(100);
		float top = drawnTop(tiles.get(1));
		// The second tap lands on a tile that is already falling; the fall carries on and no
		// second sound or point is added.
		TileRun.tap(a, tiles.get(0));
		TileRun.idle(16);
		assertTrue(drawnTop(tiles.get(1)) > top); // the tiles fall on, they do not start again
		TileRun.awaitPlayed(1);
		// The 50 ms of real time gives an extra sound, had one been recorded, time to show up in
		// the list.
		Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(60), TileRun.played);
		assertEquals("1", a.score_view.getText().toString());
	}

	/** Where a falling tile is drawn: its layout place moved down by its fall so far. */
	private static float drawnTop(MyFrameLayout tile) {
		// The cast requires each tile's animation to be a TranslateAnim, or a ClassCastException
		// is thrown.
		return TileRun.top(tile) + ((TranslateAnim) tile.getAnimation()).actualDy;
	}
}
