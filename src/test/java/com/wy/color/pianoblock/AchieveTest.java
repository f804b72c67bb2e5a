/*
 * Tests the achievement tile game through TileRun, which starts the app in setUp, builds the
 * activity from note lengths, taps and holds tiles, moves the clock and lists the notes heard in
 * played. The cases check that taps and a held long tile score, that a second tap on a started
 * tile is ignored, that a revival is granted only once, and that the result page shows the best
 * score passed in the intent.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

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
		// The real 50 ms sleep gives a repeated first note time to reach played before the exact
		// list is compared.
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
		// Three buttons in the window mark the result page, and the screen stays open on it.
		assertEquals(3, TileRun.buttons(a.getWindow().getDecorView(), new java.util.ArrayList<Button>()).size());
		assertFalse(a.isFinishing());
	}

	private static ActivityTilesAnimAchieve start(Intent intent) {
		return TileRun.start(ActivityTilesAnimAchieve.class, intent);
	}

	/** Ten tiles: a diamond every third entry. */
	private static Intent tenTiles() {
		return TileRun.intent(ActivityTilesAnimAchieve.class, 480, 480, 480, 480, 480, 480, 480, 480, 480, 480);
	}

	@Test
	public void aSecondTapOnAStartedTileChangesNothing() throws Exception {
		ActivityTilesAnimAchieve a = start(tenTiles());
		MyTiles first = TileRun.tiles(a).get(0), second = TileRun.tiles(a).get(1);
		TileRun.tap(a, first);
		TileRun.idle(100);
		int top = TileRun.top(second);
		TileRun.down(a, TileRun.bottomOf(first)[0], TileRun.top(first) + 8);
		TileRun.idle(16);
		assertTrue(TileRun.top(second) > top); // the tiles fall on, they do not start again
		TileRun.awaitPlayed(1);
		Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(60), TileRun.played);
		assertEquals("1", a.score_view.getText().toString());
	}

	@Test
	public void aWrongTapAfterARevivalEndsTheRun() {
		ActivityTilesAnimAchieve a = start(tenTiles());
		for (int i = 0; i <= 6; i++) {
			TileRun.tap(a, lowestUnpressed(a));
			TileRun.idle(250);
		}
		assertEquals(2, a.song_achievement);
		wrongTap(a);
		Dialog revive = ShadowDialog.getLatestDialog();
		assertTrue(revive.isShowing());
		revive.findViewById(R.id.revive).performClick();
		for (MyTiles t : TileRun.tiles(a))
			if (t.hasOnClickListeners())
				t.performClick(); // the restart tile
		TileRun.idle(100);
		wrongTap(a);
		TileRun.idle(2000);
		assertSame(revive, ShadowDialog.getLatestDialog()); // no second revival
		assertEquals(3, TileRun.buttons(a.getWindow().getDecorView(), new ArrayList<Button>()).size());
	}

	@Test
	public void theResultPageShowsTheStoredBestScore() {
		ActivityTilesAnimAchieve a = start(tenTiles().putExtra("score", 50));
		TileRun.tap(a, TileRun.tiles(a).get(0));
		wrongTap(a);
		TileRun.idle(2000);
		ArrayList<View> best = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(best, a.getString(R.string.bestscore) + " 50", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, best.size());
	}

	private static MyTiles lowestUnpressed(ActivityTilesAnimAchieve a) {
		for (MyTiles t : TileRun.tiles(a))
			if (t.is_pressed == 0)
				return t;
		return null;
	}

	/** A tap two lanes beside the lowest tile whose middle is on the screen, at its middle: no tile is there. */
	private static void wrongTap(ActivityTilesAnimAchieve a) {
		View screen = a.getWindow().getDecorView();
		int[] at = new int[2];
		for (MyTiles t : TileRun.tiles(a)) {
			t.getLocationOnScreen(at);
			if (at[1] + t.getHeight() / 2 < screen.getHeight()) {
				// With a 1000 px screen, a 250 px tile at x 750 gives (750 + 500) % 1000 + 4 =
				// 254, which is two lanes over, wrapped round to the left.
				TileRun.down(a, (at[0] + t.getWidth() * 2) % screen.getWidth() + 4, at[1] + t.getHeight() / 2f);
				return;
			}
		}
	}
}
