package app.piano.ui;

/**
 * One note of a song: its key, its start and length in ticks, and whether the player has played it.
 */
public class ScheduledNote {
    public int note;
    public long start;
    public int ticks;
    public boolean played;

    public ScheduledNote(int note, long start, int ticks) {
        this.note = note;
        this.start = start;
        this.ticks = ticks;
    }
}
