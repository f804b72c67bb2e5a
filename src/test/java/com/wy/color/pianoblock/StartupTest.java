/*
 * Robolectric tests of startup and helper classes. They check that the application copies the song
 * database into its files directory and sets the screen size fields, that DatabaseCopier keeps an
 * existing file, and how SoundManager.loadSound sorts sounds. They also check the FFT peak bin and
 * size check, the Bartlett window's values, and that PitchDetector records frames from a fake
 * audio source on a background task.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.piano.DatabaseCopier;
import app.piano.LayoutBounds;
import app.piano.SoundManager;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.TimeUnit;

import spectrum.FftProcessor;
import spectrum.PitchDetector;
import spectrum.Window2;
import spectrum.WindowType;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void startCopiesSongDatabaseAndSetsScreenSides() {
		MyiApplication app = (MyiApplication) RuntimeEnvironment.getApplication();
		File db = new File(app.getFilesDir(), MyiApplication.songDatabaseName);
		assertTrue(db.exists());
		assertEquals(app.getFilesDir().getAbsolutePath(), LayoutBounds.dataDir);
		SQLiteDatabase myDB = SQLiteDatabase.openOrCreateDatabase(db.getAbsolutePath(), null);
		// Among rows with no below 60, ordered by no, the first must be xiaoxingxing, and at least
		// three rows must exist.
		Cursor cursor = myDB.rawQuery("select * from pganqia where no < 60 order by no asc", null);
		assertTrue(cursor.getCount() >= 3);
		cursor.moveToFirst();
		assertEquals("xiaoxingxing", cursor.getString(cursor.getColumnIndex("egname")));
		cursor.close();
		myDB.close();
		assertTrue(new File(app.getFilesDir(), "DBstudy.db").exists());
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		// screenWidth is the longer display side and screenHeight the shorter one, whatever the
		// orientation.
		assertEquals(Math.max(w, h), MyiApplication.screenWidth);
		assertEquals(Math.min(w, h), MyiApplication.screenHeight);
	}

	@Test
	public void copierLeavesAnExistingDatabaseAlone() throws Exception {
		MyiApplication app = (MyiApplication) RuntimeEnvironment.getApplication();
		File db = new File(app.getFilesDir(), MyiApplication.songDatabaseName);
		FileOutputStream out = new FileOutputStream(db);
		// A 3-byte file stands in the database's place; after copyDatabases it must still be 3
		// bytes long.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		new DatabaseCopier(app).copyDatabases();
		assertEquals(3, db.length());
	}

	@Test
	public void loadSoundRoutesKeysByRange() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SoundManager manager = new SoundManager(activity);
		manager.loadSound(60, "sounds/60.wav");
		manager.loadSound(205, "sounds/61.wav");
		manager.loadSound(410, "sounds/62.wav");
		// The test expects id 60 in both noteSounds and allSounds, 205 under key 5 in sharpSounds
		// and 410 under key 10 in highSounds, and 60 as the only entry in noteSounds.
		assertTrue(SoundManager.noteSounds.containsKey(60));
		assertTrue(SoundManager.allSounds.containsKey(60));
		assertTrue(SoundManager.sharpSounds.containsKey(5));
		assertTrue(SoundManager.highSounds.containsKey(10));
		assertEquals(1, SoundManager.noteSounds.size());
		try {
			// A missing asset must throw a RuntimeException whose message names the path.
			manager.loadSound(61, "sounds/none.wav");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("sounds/none.wav"));
		}
	}

	@Test
	public void fftFindsThePeakAndRefusesAWrongSize() {
		FftProcessor fft = new FftProcessor(256, 8000, WindowType.RECTANGULAR);
		double[] buf = new double[256];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = Math.sin(2 * Math.PI * 1000 * i / 8000.0);
		}
		fft.analyze(buf);
		int peak = 0;
		for (int i = 1; i < fft.magnitudes.length; i++) {
			if (fft.magnitudes[i] > fft.magnitudes[peak]) peak = i;
		}
		// Bin = 1000 * 256 / 8000 = 32.
		assertEquals(32, peak); // 1000 Hz at 8000 Hz over 256 samples
		try {
			// A buffer of 100 samples does not match the size 256, so analyze throws an
			// IllegalArgumentException.
			fft.analyze(new double[100]);
			fail();
		} catch (IllegalArgumentException e) {
			// refused
		}
	}

	@Test
	public void bartlettWindowTapersToItsEnds() {
		double[] buf = {1, 1, 1, 1, 1, 1, 1, 1};
		new Window2(8, WindowType.BARTLETT).applyTo(buf);
		// Over 8 points the window climbs by 0.25 from 0 to 1 at index 4 and falls back to 0.25,
		// with no trailing zero.
		assertArrayEquals(new double[] {0, 0.25, 0.5, 0.75, 1, 0.75, 0.5, 0.25}, buf, 1e-9);
	}

	@Test
	public void pitchDetectorRecordsFramesWithTheirTimesAndPeak() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int n;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++) {
					// n carries on across reads, so the 750 Hz sine stays continuous between
					// buffers.
					data[offset + i] = (short) (16000 * Math.sin(2 * Math.PI * 750 * n / 8000.0));
				}
				return size;
			}
		});
		PitchDetector detector = new PitchDetector();
		detector.start();
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s of real time until three frames exist, then clears running and
		// waits up to 10 s for the task to end.
		while (detector.results.size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		detector.running = false;
		detector.task.get(10, TimeUnit.SECONDS);
		assertTrue(detector.results.size() >= 3);
		for (PitchDetector.Frame f : detector.results) {
			// 750 Hz is bin 750 * 256 / 8000 = 24, and the tolerance of 31.25 Hz is one bin.
			assertEquals(750, f.peak.frequency, 8000.0 / 256); // within one bin
			assertTrue(f.peak.magnitude > 0);
			assertTrue(f.endTime >= f.startTime && f.startTime > 0);
		}
	}
}
