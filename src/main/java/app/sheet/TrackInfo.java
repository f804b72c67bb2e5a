package app.sheet;

import java.util.ArrayList;

import app.piano.ui.ScheduledNote;

/**
 * One track of a song: its instrument (MIDI program) and its notes in time order.
 */
public class TrackInfo {
    private int instrument;
    public final ArrayList<ScheduledNote> notes = new ArrayList<ScheduledNote>();

    public int getInstrument() {
        return instrument;
    }

    public void setInstrument(int instrument) {
        this.instrument = instrument;
    }
}
