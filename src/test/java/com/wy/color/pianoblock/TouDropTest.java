package com.wy.color.pianoblock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
		MyTiles first = TileRun.tiles(a).get(0), second = TileRun.tiles(a).get(1);
		// the first tile only starts the fall
		int top = TileRun.top(second);
		TileRun.tap(a, first);
		TileRun.idle(100);
		assertTrue(TileRun.top(second) > top);
		TileRun.tap(a, second);
		TileRun.awaitPlayed(1);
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
		ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
