package com.wy.color.pianoblock;

import static org.junit.Assert.*;

import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchieveTest {

	@Before
	public void setUp() {
		TileRun.startApp();
	}

	@Test
	public void tapsPlayAndScoreALongTileScoresWhenHeldAndAMissEndsTheRun() throws Exception {
		ActivityTilesAnimAchieve a = TileRun.start(ActivityTilesAnimAchieve.class,
				TileRun.intent(ActivityTilesAnimAchieve.class, 240, 240, 240, 480, 240, 240, 240, 240, 240, 240));
		TileRun.tap(a, TileRun.tiles(a).get(0));
		TileRun.awaitPlayed(1);
		assertEquals(60, (int) TileRun.played.get(0));
		TileRun.tap(a, TileRun.tiles(a).get(1));
		TileRun.awaitPlayed(2);
		Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(60, 61), TileRun.played); // the first note sounds once
		assertEquals("2", a.score_view.getText().toString());
		// the long tile scores its two heights once held to its end
		float[] hold = TileRun.bottomOf(TileRun.tiles(a).get(2));
		TileRun.down(a, hold[0], hold[1]);
		TileRun.idle(400);
		TileRun.up(a, hold[0], hold[1]);
		assertEquals("4", a.score_view.getText().toString());
		// the next tiles fall out untapped: the run ends on the result page
		TileRun.idle(4000);
		assertEquals(3, TileRun.buttons(a.getWindow().getDecorView(), new java.util.ArrayList<Button>()).size());
		assertFalse(a.isFinishing());
	}
}
