/*
 * Tests the classic tile game: each case starts the activity from a mini length and a list of note
 * lengths, plays through TileRun, and reads back what the run stored in the song database. saved
 * opens the database file in the files dir, reads the first column of the first row, and closes
 * the cursor and the database. song reads a column of the xiaoxingxing row in pganqia, and revives
 * reads the mm value of hh's row 0.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClsssicGutTest {

	@Before
	public void setUp() {
		TileRun.startApp();
	}

	/**
	 * mini is the note length that one tile height stands for, as the height case shows; each
	 * entry of lengths becomes one tile.
	 */
	private ActivityTilesAnimClsssicGut start(int mini, int... lengths) {
		return TileRun.start(ActivityTilesAnimClsssicGut.class,
				TileRun.intent(ActivityTilesAnimClsssicGut.class, mini, lengths));
	}

	/** One value of the database: the first column of the first row the query finds. */
	private static String saved(String query) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(RuntimeEnvironment.getApplication()
				.getFilesDir(), MyiApplication.songDatabaseName).getPath(), null);
		Cursor c = db.rawQuery(query, null);
		// The row must exist, because getString follows moveToFirst without checking its result.
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		db.close();
		return value;
	}

	private static String song(String column) {
		return saved("select " + column + " from pganqia where egname = 'xiaoxingxing'");
	}

	private static String revives() {
		return saved("select mm from hh where _id = 0");
	}

	@Test
	public void tapsPlayAndScoreAMissEndsTheRunAndTheResultIsSaved() throws Exception {
		ActivityTilesAnimClsssicGut a = start(480, 480, 480, 480, 480, 480, 480, 480, 480);
		TileRun.tap(a, TileRun.tiles(a).get(0));
		TileRun.awaitPlayed(1);
		assertEquals(60, (int) TileRun.played.get(0));
		TileRun.idle(50);
		TileRun.tap(a, TileRun.tiles(a).get(1));
		TileRun.awaitPlayed(2);
		Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(60, 61), TileRun.played); // the first note sounds once
		assertEquals(1, TileRun.tiles(a).get(1).is_pressed);
		int score = Integer.parseInt(a.score_view.getText().toString());
		// the third tile falls out untapped: the run ends and the result page saves the better score
		TileRun.idle(4000);
		assertEquals(String.valueOf(score), song("score"));
		assertEquals("0", song("gread"));
		assertTrue(Float.parseFloat(song("velocity")) > 0);
		List<Button> result = TileRun.buttons(a.getWindow().getDecorView(), new ArrayList<Button>());
		shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		result.get(2).performClick(); // share
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.sharefacebook).performClick(); // the sharing service reports a cancel
		assertFalse(share.isShowing());
		assertEquals("3", revives());
		result.get(0).performClick(); // menu
		assertEquals(100, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aMissAfterTwoDiamondsOffersARevivePaidFromHh() throws Exception {
		// nine tiles: a diamond every third entry, so tapping entries 0 to 6 earns two
		ActivityTilesAnimClsssicGut a = start(480, 480, 480, 480, 480, 480, 480, 480, 480, 480);
		for (int i = 0; i <= 6; i++) {
			TileRun.tap(a, lowestUnpressed(a));
			TileRun.idle(250); // a tile's height falls in 250 ms
			}
		assertEquals(2, a.song_achievement);
		TileRun.idle(1500);
		Dialog revive = ShadowDialog.getLatestDialog();
		assertNotNull(revive);
		assertEquals("3", ((android.widget.TextView) revive.findViewById(R.id.remainingmedicalnum)).getText());
		assertEquals(0, android.database.sqlite.SQLiteDebug.getDatabaseInfo().dbStats.size()); // no connection left open
		revive.findViewById(R.id.revive).performClick();
		assertEquals("2", revives());
		TileRun.idle(600);
		assertFalse(revive.isShowing());
		// the lowest tile restarts the fall; the next miss ends the run and the grade is saved
		MyTiles restart = TileRun.tiles(a).get(0);
		assertTrue(restart.hasOnClickListeners());
		restart.performClick();
		TileRun.idle(6000);
		assertEquals(3, TileRun.buttons(a.getWindow().getDecorView(), new ArrayList<Button>()).size());
		assertEquals("2", song("gread"));
	}

	@Test
	public void backPausesTheFallAndExitLeaves() {
		ActivityTilesAnimClsssicGut a = start(480, 480, 480, 480, 480, 480, 480, 480, 480);
		TileRun.tap(a, TileRun.tiles(a).get(0));
		TileRun.idle(100);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing());
		MyTiles second = TileRun.tiles(a).get(1);
		int top = TileRun.top(second);
		TileRun.idle(500);
		assertEquals(top, TileRun.top(second));
		pause.findViewById(R.id.exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void tileLengthIsTheNoteLengthInMiniTileslengthsFromOneToThree() {
		ActivityTilesAnimClsssicGut a = start(240, 480, 480, 720, 2400, 100, 240, 240);
		List<MyTiles> t = TileRun.tiles(a);
		int h = a.getWindow().getDecorView().getHeight() / 4;
		// the first tile is always one height; then 2, 3, 10 capped at 3, and under one
		assertEquals(h, t.get(0).getHeight());
		assertEquals(2 * h, t.get(1).getHeight());
		assertEquals(3 * h, t.get(2).getHeight());
		assertEquals(3 * h, t.get(3).getHeight());
		assertEquals(h, t.get(4).getHeight());
		assertEquals(1, t.get(1).is_longdrop);
		assertEquals(0, t.get(4).is_longdrop);
	}

	@Test
	public void aLongTileHeldToItsEndScoresItsLength() {
		ActivityTilesAnimClsssicGut a = start(240, 240, 480, 240, 240, 240, 240, 240, 240);
		TileRun.tap(a, TileRun.tiles(a).get(0));
		MyTiles longTile = TileRun.tiles(a).get(1);
		int[] at = new int[2];
		longTile.getLocationOnScreen(at);
		float x = at[0] + longTile.getWidth() / 2f, y = at[1] + longTile.getHeight() - 8;
		TileRun.down(a, x, y);
		assertEquals("1", a.score_view.getText().toString());
		TileRun.idle(400);
		assertEquals("3", a.score_view.getText().toString());
		TileRun.up(a, x, y);
	}

	@Test
	public void aTapOnEmptySpaceEndsTheRun() {
		ActivityTilesAnimClsssicGut a = start(480, 480, 480, 480, 480, 480, 480, 480, 480);
		MyTiles first = TileRun.tiles(a).get(0);
		TileRun.tap(a, first);
		int[] at = new int[2];
		first.getLocationOnScreen(at);
		// The tile's left edge plus two widths, wrapped by the window width and moved 4 px in,
		// lands two lanes over where there is no tile. 1.7 s later the result page shows and a
		// score of 1 is stored.
		float emptyLane = (at[0] + first.getWidth() * 2) % a.getWindow().getDecorView().getWidth() + 4;
		TileRun.down(a, emptyLane, at[1] + first.getHeight() - 8);
		TileRun.idle(1700);
		assertEquals(3, TileRun.buttons(a.getWindow().getDecorView(), new ArrayList<Button>()).size());
		assertEquals("1", song("score"));
	}

	@Test
	public void aSecondTapOnAPressedTileChangesNothing() throws Exception {
		ActivityTilesAnimClsssicGut a = start(480, 480, 480, 480, 480, 480, 480, 480, 480);
		MyTiles first = TileRun.tiles(a).get(0), second = TileRun.tiles(a).get(1);
		TileRun.tap(a, first);
		TileRun.idle(50);
		int top = TileRun.top(second);
		TileRun.down(a, TileRun.bottomOf(first)[0], TileRun.top(first) + 8);
		TileRun.idle(16);
		assertTrue(TileRun.top(second) > top); // the tiles fall on, they do not start again
		TileRun.tap(a, second);
		TileRun.tap(a, second);
		TileRun.awaitPlayed(2);
		Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(60, 61), TileRun.played);
		assertEquals("2", a.score_view.getText().toString());
	}

	@Test
	public void aRestartKeepsTheBestScoreAndPlaysTheSongFromItsStartAgain() {
		// nine tiles: a diamond every third entry, so tapping entries 0 to 4 earns one (no revive)
		ActivityTilesAnimClsssicGut a = start(480, 480, 480, 480, 480, 480, 480, 480, 480, 480);
		for (int i = 0; i <= 4; i++) {
			TileRun.tap(a, lowestUnpressed(a));
			TileRun.idle(250);
		}
		// the melody has wrapped into endless mode; the sixth tile falls out untapped
		TileRun.idle(3000);
		assertEquals("5", song("score"));
		TileRun.buttons(a.getWindow().getDecorView(), new ArrayList<Button>()).get(1).performClick(); // restart
		TileRun.idle(50);
		for (int i = 0; i <= 3; i++) {
			TileRun.tap(a, lowestUnpressed(a));
			TileRun.idle(250);
		}
		// the new run wraps the melody again, and endless mode begins again
		ArrayList<android.view.View> endless = new ArrayList<android.view.View>();
		a.getWindow().getDecorView().findViewsWithText(endless, a.getString(R.string.endlesstiles),
				android.view.View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, endless.size());
		TileRun.idle(3000);
		assertEquals("5", song("score")); // the lower score of the new run is not saved
	}

	/**
	 * Returns the first tile in TileRun.tiles order whose is_pressed is 0, or null if every tile
	 * is pressed.
	 */
	private static MyTiles lowestUnpressed(ActivityTilesAnimClsssicGut a) {
		for (MyTiles t : TileRun.tiles(a))
			if (t.is_pressed == 0)
				return t;
		return null;
	}
}
