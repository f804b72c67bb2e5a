package app.sheet;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import app.piano.ui.ScheduledNote;

/**
 * The sheet player's screen. waitingSteps holds, by step, the notes the player waits for;
 * currentStepIndex is the step it waits on. The keyboard marks the matching notes played.
 */
public class PlaybackTracks extends Activity {
    public static HashMap<Integer, ArrayList<ScheduledNote>> waitingSteps = new HashMap<Integer, ArrayList<ScheduledNote>>();
    public static int currentStepIndex;
}
