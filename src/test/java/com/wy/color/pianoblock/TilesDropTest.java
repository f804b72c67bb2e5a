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
public class TilesDropTest {

	@Before
	public void setUp() {
		TileRun.startApp();
	}

	@Test
	public void tapsPlayAndScoreTheTilesFallAndBackPausesAndExits() throws Exception {
		ActivityTilesDrop a = TileRun.start(ActivityTilesDrop.class,
				TileRun.intent(ActivityTilesDrop.class, 480, 480, 480, 480, 480, 480, 480, 480, 480));
		MyFrameLayout first = TileRun.blocks(a).get(0), second = TileRun.blocks(a).get(1);
		TileRun.tap(a, first);
		TileRun.awaitPlayed(1);
		assertEquals(60, (int) TileRun.played.get(0));
		// the game thread moves the tiles down as the clock goes
		int top = TileRun.top(second);
		for (int i = 0; i < 10; i++) {
			TileRun.idle(16);
			Thread.sleep(10);
		}
		TileRun.idle(16);
		assertTrue(TileRun.top(second) > top);
		TileRun.tap(a, second);
		TileRun.awaitPlayed(2);
		assertEquals(61, (int) TileRun.played.get(1));
		assertEquals(1, second.is_pressed);
		assertEquals("2", a.score_view.getText().toString());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
