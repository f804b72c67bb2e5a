/*
 * Tests the drop tile game through TileRun. setUp starts the app, and each case builds the
 * activity from note lengths, presses and lifts at tile positions, moves the clock, and checks the
 * score text and the notes in played. One case works directly on five view classes instead,
 * reaching their animator fields and animation methods by reflection.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.*;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimDropTest {

	@Before
	public void setUp() {
		TileRun.startApp();
	}

	@Test
	public void tapsPlayAndScoreALongTileScoresWhenHeldAMissEndsTheRunAndTheMenuCloses() throws Exception {
		ActivityTilesAnimDrop a = TileRun.start(ActivityTilesAnimDrop.class,
				TileRun.intent(ActivityTilesAnimDrop.class, 240, 240, 240, 480, 240, 240, 240, 240, 240, 240));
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
		java.util.List<Button> result = TileRun.buttons(a.getWindow().getDecorView(), new java.util.ArrayList<Button>());
		assertEquals(3, result.size());
		assertFalse(a.isFinishing());
		// its menu button closes the screen
		result.get(0).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void liftingAFingerOverAnUntappedLongTileIsNoRelease() {
		ActivityTilesAnimDrop a = TileRun.start(ActivityTilesAnimDrop.class,
				TileRun.intent(ActivityTilesAnimDrop.class, 240, 240, 480, 240, 240, 240, 240, 240, 240));
		MyTiles first = TileRun.tiles(a).get(0), longTile = TileRun.tiles(a).get(1);
		float[] down = TileRun.bottomOf(first), up = TileRun.bottomOf(longTile);
		TileRun.down(a, down[0], down[1]);
		TileRun.up(a, up[0], up[1]);
		assertEquals(0, longTile.is_pressed);
		assertEquals("1", a.score_view.getText().toString());
	}

	@Test
	public void aTileViewsScalingGoesOnAfterAResumeAndARestartKeepsItsPlace() throws Exception {
		ActivityTilesAnimDrop a = TileRun.start(ActivityTilesAnimDrop.class,
				TileRun.intent(ActivityTilesAnimDrop.class, 240, 240, 240, 240, 240, 240, 240, 240, 240));
		for (View view : new View[] { new MyTiles(a), new MyTilesFrame(a), new MyFrameLayout(a), new MyView(a), new MyImageView(a) }) {
			String[] names = { "translater", "scaleX", "scaleY" }, properties = { "translationY", "scaleX", "scaleY" };
			ObjectAnimator[] animators = new ObjectAnimator[3];
			for (int i = 0; i < 3; i++) {
				animators[i] = ObjectAnimator.ofFloat(view, properties[i], 1, 1001).setDuration(1000);
				// getDeclaredField finds only fields declared in the view's own class, so each of
				// the five classes must declare all three fields.
				view.getClass().getDeclaredField(names[i]).set(view, animators[i]);
				animators[i].start();
			}
			view.getClass().getMethod("pauseanimation").invoke(view);
			view.getClass().getMethod("resumeanimation").invoke(view);
			for (ObjectAnimator animator : animators)
				assertFalse(view.getClass().getSimpleName(), animator.isPaused());
			TileRun.idle(500);
			view.getClass().getMethod("stopanimation").invoke(view);
			view.getClass().getMethod("re_startanimation").invoke(view);
			String at = view.getClass().getSimpleName() + " " + view.getTranslationY() + " " + view.getScaleX() + " " + view.getScaleY();
			assertTrue(at, view.getTranslationY() > 400 && view.getScaleX() > 400 && view.getScaleY() > 400);
		}
	}

	@Test
	public void aTappedTileTappedAgainNeitherScoresNorRestartsTheFall() throws Exception {
		ActivityTilesAnimDrop a = TileRun.start(ActivityTilesAnimDrop.class,
				TileRun.intent(ActivityTilesAnimDrop.class, 240, 240, 240, 240, 240, 240, 240, 240, 240));
		MyTiles first = TileRun.tiles(a).get(0), second = TileRun.tiles(a).get(1);
		TileRun.tap(a, first);
		TileRun.idle(100);
		// the start tile again (its top, as its bottom has left the screen): the tiles fall on
		int top = TileRun.top(second);
		float x = TileRun.bottomOf(first)[0], y = TileRun.top(first) + 8;
		TileRun.down(a, x, y);
		TileRun.up(a, x, y);
		TileRun.idle(16);
		assertTrue(TileRun.top(second) >= top);
		TileRun.tap(a, second);
		TileRun.tap(a, second);
		TileRun.awaitPlayed(2);
		Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(60, 61), TileRun.played);
		assertEquals("2", a.score_view.getText().toString());
	}
}
