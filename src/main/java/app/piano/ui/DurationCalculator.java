package app.piano.ui;

import java.util.Map;
import java.util.TreeMap;

/**
 * Turns ticks into microseconds and back at the open song's tempo, which may change along the song.
 */
public class DurationCalculator {
    /**
     * Microseconds per quarter note from each tempo change's tick on (120 bpm before the first);
     * the song's parser sets it.
     */
    public static TreeMap<Long, Integer> tempos = new TreeMap<Long, Integer>();
    private final int ticksPerQuarter;

    public DurationCalculator(int ticksPerQuarter) {
        this.ticksPerQuarter = ticksPerQuarter;
    }

    /** The time from the song's start to the tick. */
    public int durationOf(long ticks) {
        long from = 0, tempo = 500000, sum = 0;
        for (Map.Entry<Long, Integer> change : tempos.headMap(ticks).entrySet()) {
            sum += (change.getKey() - from) * tempo;
            from = change.getKey();
            tempo = change.getValue();
        }
        return (int) ((sum + (ticks - from) * tempo) / ticksPerQuarter);
    }

    /** The tick the song is on after the given microseconds. */
    public long tickAt(long micros) {
        long from = 0, tempo = 500000, sum = micros * ticksPerQuarter;
        for (Map.Entry<Long, Integer> change : tempos.entrySet()) {
            long span = (change.getKey() - from) * tempo;
            if (span > sum) {
                break;
            }
            sum -= span;
            from = change.getKey();
            tempo = change.getValue();
        }
        return from + sum / tempo;
    }
}
