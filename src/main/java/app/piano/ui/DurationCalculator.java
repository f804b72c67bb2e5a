package app.piano.ui;

/**
 * Turns ticks into microseconds at the open song's tempo.
 */
public class DurationCalculator {
    /** Microseconds per quarter note; the song's parser sets it from the tempo. */
    public static int microsPerQuarter = 500000;
    private final int ticksPerQuarter;

    public DurationCalculator(int ticksPerQuarter) {
        this.ticksPerQuarter = ticksPerQuarter;
    }

    public int durationOf(long ticks) {
        return (int) (ticks * microsPerQuarter / ticksPerQuarter);
    }
}
