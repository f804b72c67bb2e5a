package app.ui.songlist;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.piano.LayoutBounds;

import com.wy.color.pianoblock.R;
import com.wy.color.pianoblock.WaterfallActivity2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import jp.selronia.javax.sound.midi.InvalidMidiDataException;
import jp.selronia.javax.sound.midi.MidiSystem;

/**
 * Starts the falling-notes practice (WaterfallActivity2) for a song asset. The song is cut into
 * phrases of one sixteenth note each: phrase i holds the notes that start in the i-th sixteenth,
 * and WaterfallActivity2 lets one phrase fall per time unit of LayoutBounds.unitNanos.
 */
public class PracticeLauncher {

    /** Phrases (time units) per quarter note. */
    public static final int UNITS_PER_QUARTER = 4;
    /** The state of a right-hand note; left-hand notes get LEFT_HAND. */
    public static final int RIGHT_HAND = 2;
    public static final int LEFT_HAND = 3;

    /**
     * Reads the song (an asset stored with every byte inverted), sets up LayoutBounds and starts
     * the practice for a result, from phrase startIndex on.
     */
    public void launch(Activity activity, int requestCode, String songPath, int startIndex, int initialCount) {
        HashMap<Integer, ArrayList<int[]>> melody;
        try {
            byte[] data = readAsset(activity, songPath);
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) ~data[i];
            }
            LayoutBounds.startIndex = startIndex;
            LayoutBounds.initialCount = initialCount;
            melody = parse(data);
        } catch (IOException | InvalidMidiDataException e) {
            Toast.makeText(activity, R.string.song_unreadable, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, WaterfallActivity2.class);
        intent.putExtra("serial_melody", melody);
        activity.startActivityForResult(intent, requestCode);
    }

    private static byte[] readAsset(Activity activity, String path) throws IOException {
        InputStream in = activity.getAssets().open(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Turns a standard MIDI file into WaterfallActivity2's phrases: phrase index → notes
     * {key, volume 0..100, length in units (at least 1), hand state}. The first track holding
     * notes is the melody, played by the right hand; the others are the left hand's. Sets the
     * timing fields (unitNanos at startIndex, tempoMap for later tempo changes, totalSteps = the
     * last phrase) and the hands' key ranges. Keys outside the keyboard (24..107) are left out.
     */
    public HashMap<Integer, ArrayList<int[]>> parse(byte[] midi) throws IOException, InvalidMidiDataException {
        Sequence sequence = MidiSystem.getSequence(midi);
        int resolution = sequence.getResolution();
        double unitTicks = resolution / (double) UNITS_PER_QUARTER;
        HashMap<Integer, ArrayList<int[]>> melody = new HashMap<Integer, ArrayList<int[]>>();
        TreeMap<Long, Long> tempos = new TreeMap<Long, Long>(); // tick → microseconds per quarter
        int[] right = { 127, 0 };
        int[] left = { 127, 0 };
        int melodyTrack = -1;
        int totalSteps = 0;
        Track[] tracks = sequence.getTracks();
        for (int t = 0; t < tracks.length; t++) {
            HashMap<Integer, long[]> open = new HashMap<Integer, long[]>(); // channel/key → {tick, velocity}
            for (int e = 0; e < tracks[t].size(); e++) {
                MidiEvent event = tracks[t].get(e);
                if (event.getMessage() instanceof MetaMessage) {
                    MetaMessage meta = (MetaMessage) event.getMessage();
                    byte[] d = meta.getData();
                    if (meta.getType() == 0x51 && d.length == 3) {
                        tempos.put(event.getTick(), (long) ((d[0] & 0xff) << 16 | (d[1] & 0xff) << 8 | (d[2] & 0xff)));
                    }
                    continue;
                }
                if (!(event.getMessage() instanceof ShortMessage)) {
                    continue;
                }
                ShortMessage sm = (ShortMessage) event.getMessage();
                int slot = sm.getChannel() << 8 | sm.getData1();
                if (sm.getCommand() == ShortMessage.NOTE_ON && sm.getData2() > 0) {
                    open.put(slot, new long[] { event.getTick(), sm.getData2() });
                    continue;
                }
                if (sm.getCommand() != ShortMessage.NOTE_ON && sm.getCommand() != ShortMessage.NOTE_OFF) {
                    continue;
                }
                long[] start = open.remove(slot);
                int key = sm.getData1();
                if (start == null || key < 24 || key > 107) {
                    continue;
                }
                if (melodyTrack < 0) {
                    melodyTrack = t;
                }
                int phrase = (int) Math.round(start[0] / unitTicks);
                int length = (int) Math.max(1, Math.round((event.getTick() - start[0]) / unitTicks));
                int state = t == melodyTrack ? RIGHT_HAND : LEFT_HAND;
                int[] range = state == RIGHT_HAND ? right : left;
                range[0] = Math.min(range[0], key);
                range[1] = Math.max(range[1], key);
                if (!melody.containsKey(phrase)) {
                    melody.put(phrase, new ArrayList<int[]>());
                }
                melody.get(phrase).add(new int[] { key, (int) (start[1] * 100 / 127), length, state });
                totalSteps = Math.max(totalSteps, phrase);
            }
        }

        LayoutBounds.unitNanos = 500000L * 1000L / UNITS_PER_QUARTER;
        LayoutBounds.tempoMap = new HashMap<Integer, Long>();
        for (Map.Entry<Long, Long> tempo : tempos.entrySet()) {
            int phrase = (int) Math.round(tempo.getKey() / unitTicks);
            long nanos = tempo.getValue() * 1000L / UNITS_PER_QUARTER;
            if (phrase <= LayoutBounds.startIndex) {
                LayoutBounds.unitNanos = nanos;
            } else {
                LayoutBounds.tempoMap.put(phrase, nanos);
            }
        }
        LayoutBounds.totalSteps = totalSteps;
        if (right[1] > 0) {
            LayoutBounds.rightStartNote = whiteAtOrBelow(right[0]);
            LayoutBounds.rightEndNote = right[1];
        }
        if (left[1] > 0) {
            LayoutBounds.leftStartNote = whiteAtOrBelow(left[0]);
            LayoutBounds.leftEndNote = left[1];
        }
        LayoutBounds.twoHandStartNote = Math.min(LayoutBounds.rightStartNote, LayoutBounds.leftStartNote);
        LayoutBounds.twoHandEndNote = Math.max(LayoutBounds.rightEndNote, LayoutBounds.leftEndNote);
        return melody;
    }

    /** The keyboards start at a white key. */
    private static int whiteAtOrBelow(int key) {
        int n = key % 12;
        return n == 1 || n == 3 || n == 6 || n == 8 || n == 10 ? key - 1 : key;
    }
}
