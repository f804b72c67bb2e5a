package com.wy.color.pianoblock;

import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
