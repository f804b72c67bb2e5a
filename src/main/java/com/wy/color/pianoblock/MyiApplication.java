/*
 * Holds the app-wide state that activities read directly through static fields: screen sizes, play
 * settings, per-level code tables, note names, speed colours and the MIDI receiver that sounds
 * notes. onCreate fills this state once per process, before any activity starts. It builds the
 * note-name and group tables, opens preferences and registers the level arrays. It then measures
 * the screen, copies the bundled song database and builds the speed colours. The draw accessors
 * share the preferences and editor fields with onCreate, so which file they return depends on who
 * set those fields first.
 */
package com.wy.color.pianoblock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.TextView;

import ads.InterstitialAd;
import app.piano.DatabaseCopier;
import app.piano.LayoutBounds;
import app.piano.Playback;

import config.ConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

import jp.selronia.javax.sound.midi.Receiver;

public class MyiApplication extends Application {
	public static HashMap<Integer, String[]> levelNoteCodes;
	public static HashMap<Integer, String[]> levelKeyCodes;
	public static TextView txtTitle;
	/**
	 * Longer side of the display in pixels, set in onCreate whatever the orientation; screenHeight
	 * holds the shorter side.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int keyWidth;
	public static int keyHeight;
	public static int rowHeight;
	public static int columnCount;
	public static int rowCount;
	public static int defaultCount = 10;
	public static boolean soundMuted;
	public static boolean midiConnected = true;
	public static boolean noteSoundsOn = true;
	public static boolean isPaused;
	public static boolean showHints = true;
	public static int currentLevel;
	public static int currentScore;
	public static int bestScore;
	public static String currentSongName;
	public static int playMode;
	public static Drawable backgroundDrawable;
	public static int changeSpeed;
	public static Typeface typeface;
	public static int comboCount;
	/**
	 * Shared by onCreate and both draw accessors; whichever assigns it first decides which
	 * preferences file every later reader gets.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	public static HashMap<Integer, String[]> noteSetsByLevel;
	public static int groupSize = 4;
	public static int selectedIndex = 0;
	public static String songDatabaseName = "songs_12.db";
	public static int themeResId = R.style.AppTheme;
	/**
	 * Sound players keyed by MIDI note number; recv looks one up for each note it is sent.
	 */
	public static HashMap<Integer, Playback> playbacks = new HashMap();
	public static int statusBarHeight;
	/** Shows the keys of the step the sheet player waits for (pref "alterkeyboard"). */
	public static boolean showKeyHints;
	/** Practice waits for the right keys (pref "wait"). */
	public static boolean waitForKeys;
	/** The practised hand: "right", "left" or "two" (pref "hand_type"). */
	public static String handType = "two";
	public static int sceneIndex;
	/** Ticks per quarter note of the open song, for DurationCalculator. */
	public static int ticksPerQuarter = 480;
	public static int fontSize;
	/** Width of a hand marker in the simulated piano. */
	public static int handMarkerWidth;
	public static int initialSpeed = 120;
	/** The bundled song database, copied to the files dir as songDatabaseName. */
	public static int songDatabaseResId = R.raw.songs_12;
	public static int gold_full;
	/** The tile screens' 20 speed marks, slow to fast. */
	public static List<Drawable> speeds = new ArrayList<Drawable>();
	public static boolean admobInsertCanShow = false;
	public static InterstitialAd mInterstitialAd = new InterstitialAd();
	/** Sounds each NOTE_ON it is sent through playbacks. */
	public static Receiver recv = new Receiver() {
		@Override
		public void send(MidiMessage message, long timeStamp) {
			if (message instanceof ShortMessage) {
				ShortMessage sm = (ShortMessage) message;
				// data1 carries the note number and data2 the velocity of the short message.
				Playback p = playbacks.get(sm.getData1());
				// A NOTE_ON with velocity 0 is skipped, and so is a note with no Playback
				// registered. Velocity is scaled to 0..1, so 127 plays at 1.0 and 64 at about
				// 0.50.
				if (sm.getCommand() == ShortMessage.NOTE_ON && sm.getData2() > 0 && p != null) {
					p.play(sm.getData2() / 127f);
				}
			}
		}

		// Nothing is held open by this receiver, so closing it releases nothing.
		@Override
		public void close() {
		}
	};
	/**
	 * Stays null until resetActivities runs; getActivities returns the field as it is, null
	 * included.
	 */
	public static ArrayList<Activity> acts = null;
	public static boolean isRunning = false;
	public static String[] noteSet0 = new String[] { "1", "3", "5" };
	public static String[] noteSet1 = new String[] { "21", "26" };
	public static String[] noteSet2 = new String[] { "22", "27" };
	public static String[] noteSet3 = new String[] { "23", "31" };
	public static String[] noteSet4 = new String[] { "24", "32" };
	public static String[] noteSet5 = new String[] { "25", "33" };
	public static String[] noteSet6 = new String[] { "5", "23" };
	public static String[] noteSet7 = new String[] { "24", "26" };
	public static String[] noteSet8 = new String[] { "7", "22", "25" };
	public static String[] noteSet9 = new String[] { "7", "22", "25" };
	public static String[] noteSet10 = new String[] { "6", "22", "24" };
	public static String[] noteSet11 = new String[] { "6", "4", "23" };
	public static String[] noteSet12 = new String[] { "21", "4" };
	public static String[] noteSet13 = new String[] { "21", "5" };
	public static String[] noteSet14 = new String[] { "23", "25", "27" };
	public static String[] noteCodes0 = new String[] { "f", "275", "205", "207", "205" };
	public static String[] noteCodes1 = new String[] { "f", "202", "203", "202", "201" };
	public static String[] noteCodes2 = new String[] { "f", "271", "203", "201", "275" };
	public static String[] noteCodes3 = new String[] { "f", "272", "0", "276", "202" };
	public static String[] noteCodes4 = new String[] { "f", "272", "0", "276", "202" };
	public static String[] noteCodes5 = new String[] { "f", "274", "206", "204", "201" };
	public static String[] noteCodes6 = new String[] { "f", "265", "272", "275", "277" };
	public static String[] noteCodes7 = new String[] { "f", "271", "205", "221", "223" };
	public static String[] noteCodes8 = new String[] { "f", "275", "277", "267", "275" };
	public static String[] keyCodes0 = new String[] { "401" };
	public static String[] keyCodes1 = new String[] { "402" };
	public static String[] keyCodes2 = new String[] { "403" };
	public static String[] keyCodes3 = new String[] { "404" };
	public static String[] keyCodes4 = new String[] { "405" };
	public static String[] keyCodes5 = new String[] { "406" };
	public static String[] keyCodes6 = new String[] { "407" };
	public static String[] keyCodes7 = new String[] { "408" };
	public static boolean tutorialShown = false;
	public static String[] noteNames = { "C-1", "#C-1", "D-1", "#D-1", "E-1", "F-1", "#F-1", "G-1", "#G-1", "A-1", "#A-1",
			"B-1", "C_0", "#C_0", "D_0", "#D_0", "E_0", "F_0", "#F_0", "G_0", "#G_0", "A_0", "#A_0", "B_0", "c", "#c",
			"d", "#d", "e", "f", "#f", "g", "#g", "a", "#a", "b", "c_1", "#c_1", "d_1", "#d_1", "e_1", "f_1", "#f_1",
			"g_1", "#g_1", "a_1", "#a_1", "b_1", "c_2", "#c_2", "d_2", "#d_2", "e_2", "f_2", "#f_2", "g_2", "#g_2",
			"a_2", "#a_2", "b_2", "c_3", "#c_3", "d_3", "#d_3", "e_3", "f_3", "#f_3", "g_3", "#g_3", "a_3", "#a_3",
			"b_3", "c_4", "#c_4", "d_4", "#d_4", "e_4", "f_4", "#f_4", "g_4", "#g_4", "a_4", "#a_4", "b_4" };
	/**
	 * Filled in onCreate from noteNames shifted by 24: key 24 gives "C-1", key 60 gives
	 * noteNames[36], "c_1", and key 107 gives the last name, "b_4".
	 */
	public static HashMap<Integer, String> noteNamesByKey = new HashMap();
	/**
	 * Group number for each index 0..99, built in onCreate as i / groupSize; with the default size
	 * 4, indices 0-3 give 0, 4-7 give 1 and 99 gives 24.
	 */
	public static List<Integer> groupIndices = new ArrayList();
	/**
	 * Changed only through setPermissionGranted and false until then.
	 */
	public boolean permissionGranted;
	public String appPrefix = "xzpiano_";
	public String channelPrefix = "oppo_";
	public String versionCodeText = "";

	// Collections created but not kept
	static {
		new ArrayList<>();
		new TreeMap<>();
		new ArrayList<>();
		new HashMap<>();
		new HashMap<>();
		new HashMap<>();
		new HashMap<>();
		new ArrayList<>();
		new ArrayList<>();
	}

	public MyiApplication() {
		new HashMap<>();
	}

	/**
	 * Opens the "draw" file only while preferences is still null. onCreate assigns the "crazyit"
	 * file first, so after startup this returns that file.
	 */
	public static SharedPreferences getDrawPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("draw", Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		return preferences;
	}

	/**
	 * Reopens "draw" only when editor is null, and then replaces preferences as well. Otherwise it
	 * returns the editor already held, which after onCreate writes to "crazyit".
	 */
	public static SharedPreferences.Editor getDrawEditor(Context context) {
		if (editor == null) {
			preferences = context.getSharedPreferences("draw", Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		return editor;
	}

	public ArrayList<Activity> getActivities() {
		return acts;
	}

	public boolean isPermissionGranted() {
		return this.permissionGranted;
	}

	/**
	 * Reads the installed versionCode of this package. If the package cannot be found, the stack
	 * trace is printed and 0 is returned.
	 */
	public int getVersionCode(Context context) {
		int versionCode =
				0;
		PackageManager packageManager =
				context.getPackageManager();
		try {
			versionCode =
					packageManager.getPackageInfo(context.getPackageName(),
							0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void resetActivities() {
		acts = new ArrayList();
	}

	public void setPermissionGranted(boolean granted) {
		permissionGranted = granted;
	}

	/**
	 * Keeps the caller's map itself rather than a copy, so later changes made through either
	 * reference are shared.
	 */
	public void setKeyCodesByLevel(HashMap<Integer, String[]> keyCodes) {
		levelKeyCodes = new HashMap();
		levelKeyCodes = keyCodes;
	}

	/**
	 * Like setKeyCodesByLevel, this stores the given map by reference.
	 */
	public void setSoundKeysByLevel(HashMap<Integer, String[]> noteCodes) {
		levelNoteCodes = new HashMap();
		levelNoteCodes = noteCodes;
	}

	/**
	 * Stores the given map by reference, as the other level setters do.
	 */
	public void setNoteSetsByLevel(HashMap<Integer, String[]> noteSets) {
		noteSetsByLevel = new HashMap();
		noteSetsByLevel = noteSets;
	}

	public void setSpeedMap(HashMap<Integer, Integer> speedMap) {
		new HashMap();
	}

	public void setLevelHandlers(HashMap<Integer, Playback> handlers) {
		new HashMap();
	}

	public void setComboHandlers(HashMap<Integer, Playback> handlers) {
		new HashMap();
	}

	public void setStageHandlers(HashMap<Integer, Playback> handlers) {
		new HashMap();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Note names are keyed from 24 upward
		for (int i = 0; i < 84; i++)
			noteNamesByKey.put(Integer.valueOf(i + 24), noteNames[i]);

		for (int i = 0; i < 100; i++) {
			groupIndices.add(Integer.valueOf(i / groupSize));
		}
		// The version code is kept as text, for example "57" for versionCode 57, and is "0" when
		// the lookup fails.
		versionCodeText = String.valueOf(getVersionCode(this));
		String channelKey = this.appPrefix + this.channelPrefix + versionCodeText;
		ConfigLoader configLoader = new ConfigLoader();
		// From here on, preferences and editor point at the "crazyit" file, so the
		// getDrawPreferences call below returns it rather than "draw".
		preferences = getSharedPreferences("crazyit", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("comment", false);
		// commit writes synchronously, so "comment" is already stored as false before any activity
		// reads it.
		editor.commit();
		getDrawPreferences(this).getBoolean("userpermission", false);
		preferences.getInt("change_speed_int", 1);
		// The tables are rebuilt on each start. They hold levels 0-7 for key codes, 0-8 for note
		// codes and 0-14 for note sets.
		levelKeyCodes = new HashMap();
		levelNoteCodes = new HashMap();
		noteSetsByLevel = new HashMap();
		levelKeyCodes.put(Integer.valueOf(0), keyCodes0);
		levelKeyCodes.put(Integer.valueOf(1), keyCodes1);
		levelKeyCodes.put(Integer.valueOf(2), keyCodes2);
		levelKeyCodes.put(Integer.valueOf(3), keyCodes3);
		levelKeyCodes.put(Integer.valueOf(4), keyCodes4);
		levelKeyCodes.put(Integer.valueOf(5), keyCodes5);
		levelKeyCodes.put(Integer.valueOf(6), keyCodes6);
		levelKeyCodes.put(Integer.valueOf(7), keyCodes7);
		levelNoteCodes.put(Integer.valueOf(0), noteCodes0);
		levelNoteCodes.put(Integer.valueOf(1), noteCodes1);
		levelNoteCodes.put(Integer.valueOf(2), noteCodes2);
		levelNoteCodes.put(Integer.valueOf(3), noteCodes3);
		levelNoteCodes.put(Integer.valueOf(4), noteCodes4);
		levelNoteCodes.put(Integer.valueOf(5), noteCodes5);
		levelNoteCodes.put(Integer.valueOf(6), noteCodes6);
		levelNoteCodes.put(Integer.valueOf(7), noteCodes7);
		levelNoteCodes.put(Integer.valueOf(8), noteCodes8);
		noteSetsByLevel.put(Integer.valueOf(0), noteSet0);
		noteSetsByLevel.put(Integer.valueOf(1), noteSet1);
		noteSetsByLevel.put(Integer.valueOf(2), noteSet2);
		noteSetsByLevel.put(Integer.valueOf(3), noteSet3);
		noteSetsByLevel.put(Integer.valueOf(4), noteSet4);
		noteSetsByLevel.put(Integer.valueOf(5), noteSet5);
		noteSetsByLevel.put(Integer.valueOf(6), noteSet6);
		noteSetsByLevel.put(Integer.valueOf(7), noteSet7);
		noteSetsByLevel.put(Integer.valueOf(8), noteSet8);
		noteSetsByLevel.put(Integer.valueOf(9), noteSet9);
		noteSetsByLevel.put(Integer.valueOf(10), noteSet10);
		noteSetsByLevel.put(Integer.valueOf(11), noteSet11);
		noteSetsByLevel.put(Integer.valueOf(12), noteSet12);
		noteSetsByLevel.put(Integer.valueOf(13), noteSet13);
		noteSetsByLevel.put(Integer.valueOf(14), noteSet14);
		// The same maps are passed back, so the static fields keep pointing at the tables just
		// built.
		setNoteSetsByLevel(noteSetsByLevel);
		setSoundKeysByLevel(levelNoteCodes);
		setKeyCodesByLevel(levelKeyCodes);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A 1080 x 2340 portrait display gives screenWidth 2340 and screenHeight 1080, so both
		// values describe the landscape shape whatever the starting orientation.
		screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
		screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
		// The files dir path is recorded for LayoutBounds before the bundled databases are copied
		// there.
		LayoutBounds.dataDir = getFilesDir().getAbsolutePath();
		new DatabaseCopier(this).copyDatabases();
		// The list is cleared first so it always ends with exactly 20 marks. Hue falls 6 degrees
		// per step, from 120 (green) at i = 0 to 6 (near red) at i = 19, at saturation 0.8 and
		// value 0.9.
		speeds.clear();
		for (int i = 0; i < 20; i++) {
			speeds.add(new ColorDrawable(Color.HSVToColor(new float[] { 120 - i * 6, 0.8f, 0.9f })));
		}

		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		if (language.equals("zh")) {
			country.equals("CN");
		} else if ((!language.equals("es")) && (!language.equals("ru")) && (!language.equals("pt")) && (!language.equals("de"))
				&& (!language.equals("ko")) && (!language.equals("kr")) && (!language.equals("ko_KR"))
				&& (!language.equals("ja")) && (!language.equals("fr")) && (!language.equals("it"))) {
			language.equals("ar");
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
