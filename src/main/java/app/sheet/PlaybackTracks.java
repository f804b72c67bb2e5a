package app.sheet;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import app.piano.ui.ScheduledNote;

/**
 * The sheet player's screen. tracks holds, by step, the notes the player waits for; currentTrack
 * is the step it waits on. The keyboard marks the matching notes played.
 */
public class PlaybackTracks extends Activity {
    public static HashMap<Integer, ArrayList<ScheduledNote>> tracks = new HashMap<Integer, ArrayList<ScheduledNote>>();
    public static int currentTrack;
}
