package app.piano;

import java.util.HashMap;

/**
 * Process-wide layout, key-range and timing values shared by the practice screens.
 */
public class LayoutBounds {

	/** The app's files dir; the databases are copied there. */
	public static String dataDir;

	public static int minTop;
	public static int minRight;
	public static int maxTop;
	public static int maxRight;
	public static int minLeft;
	public static int maxLeft;

	public static int gameSpeed;

	/** Key names by note % 12. */
	public static String[] noteNames = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

	/** The song's melody and accompaniment key ranges, set by the song's parser. */
	public static int melodyMinKey = 60;
	public static int melodyMaxKey = 83;
	public static int accompMinKey = 36;
	public static int accompMaxKey = 59;
	public static int minKey = 36;
	public static int maxKey = 83;

	/** Hand ranges: right hand = melody, left = accompaniment, two = both. */
	public static int rightStartNote = 60;
	public static int rightEndNote = 83;
	public static int leftStartNote = 36;
	public static int leftEndNote = 59;
	public static int twoHandStartNote = 36;
	public static int twoHandEndNote = 83;

	public static int shortSide;
	public static int longSide;
	public static int baseWidth;
	public static int baseHeight;
	public static int altWidth;
	public static int altHeight;
	public static int initialCount;
	public static int startIndex;
	public static int totalSteps;

	/** Nanoseconds per time unit of the falling-notes practice. */
	public static long unitNanos = 1000000L;
	/** Phrase index → new unitNanos where the tempo changes. */
	public static HashMap<Integer, Long> tempoMap = new HashMap<Integer, Long>();
}
