/*
 * Parses MIDI bytes into per-track lists of notes with start and length in ticks, and rewrites
 * shared state on the way: the resolution, DurationCalculator's tempo map and both hands' key
 * ranges. Tracks without notes are dropped, so index 0 is the first track that has notes. notesOf
 * merges the tracks of a hand into one list sorted by start and key, which the player groups into
 * steps and events. Bytes that do not parse, or hold no notes, raise MidiLoadException; the
 * resolution and tempo map have been replaced before the no-notes check.
 */
package app.piano.ui;

import com.wy.color.pianoblock.MyiApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import app.piano.LayoutBounds;
import app.sheet.MidiLoadException;
import app.sheet.TrackInfo;
import jp.selronia.javax.sound.midi.InvalidMidiDataException;
import jp.selronia.javax.sound.midi.MidiSystem;

/**
 * A parsed MIDI file. The tracks that hold notes become TrackInfos: the first is the melody (the
 * right hand), the others the accompaniment (the left hand). Parsing sets the key ranges in
 * LayoutBounds, the ticks per quarter (MyiApplication.ticksPerQuarter) and the tempo changes.
 */
public class MidiSong {
    private final String title;
    private final ArrayList<TrackInfo> tracks = new ArrayList<TrackInfo>();
    private long endTick;

    public MidiSong(byte[] data, String title) {
        this.title = title;
        Sequence sequence;
        try {
            sequence = MidiSystem.getSequence(data);
        } catch (InvalidMidiDataException | IOException | RuntimeException e) {
            throw new MidiLoadException("Not a MIDI file: " + title, e);
        }
        MyiApplication.ticksPerQuarter = sequence.getResolution();
        // A fresh map for each song, so earlier tempo changes do not carry over; changes from
        // every track share it, and a later one at the same tick replaces an earlier one.
        DurationCalculator.tempos = new TreeMap<Long, Integer>();
        for (Track track : sequence.getTracks()) {
            TrackInfo info = new TrackInfo();
            HashMap<Integer, ScheduledNote> open = new HashMap<Integer, ScheduledNote>();
            boolean programSet = false;
            for (int i = 0; i < track.size(); i++) {
                MidiEvent event = track.get(i);
                long tick = event.getTick();
                if (event.getMessage() instanceof MetaMessage) {
                    MetaMessage meta = (MetaMessage) event.getMessage();
                    byte[] d = meta.getData();
                    // Set Tempo carries a 3-byte big-endian value in microseconds per quarter;
                    // e.g. bytes 07 A1 20 give 500000, i.e. 120 bpm.
                    if (meta.getType() == 0x51 && d.length == 3) {
                        DurationCalculator.tempos.put(tick, ((d[0] & 0xff) << 16) | ((d[1] & 0xff) << 8) | (d[2] & 0xff));
                    }
                    continue;
                }
                if (!(event.getMessage() instanceof ShortMessage)) {
                    continue;
                }
                ShortMessage sm = (ShortMessage) event.getMessage();
                // Open notes are keyed by channel and key, so the same key on two channels is
                // tracked apart; e.g. channel 1, key 60 is slot 188.
                int slot = sm.getChannel() * 128 + sm.getData1();
                // Only a track's first program change sets its instrument.
                if (sm.getCommand() == ShortMessage.PROGRAM_CHANGE && !programSet) {
                    info.setInstrument(sm.getData1());
                    programSet = true;
                } else if (sm.getCommand() == ShortMessage.NOTE_ON && sm.getData2() > 0) {
                    ScheduledNote note = new ScheduledNote(sm.getData1(), tick, 0);
                    info.notes.add(note);
                    // A second note on for a slot still open replaces it here, so the earlier note
                    // keeps length 0.
                    open.put(slot, note);
                } else if (sm.getCommand() == ShortMessage.NOTE_OFF || sm.getCommand() == ShortMessage.NOTE_ON) {
                    ScheduledNote note = open.remove(slot);
                    if (note != null) {
                        // A note never closed keeps length 0.
                        note.ticks = (int) (tick - note.start);
                    }
                }
            }
            if (!info.notes.isEmpty()) {
                tracks.add(info);
            }
        }
        if (tracks.isEmpty()) {
            throw new MidiLoadException("No notes in " + title, null);
        }
        // Melody range comes from track 0 only; accompaniment from all the others, or the melody
        // range again when there is one track.
        int[] melody = range(tracks.subList(0, 1));
        // The calls to range together cover every track, so endTick ends as the latest note end.
        int[] accomp = tracks.size() > 1 ? range(tracks.subList(1, tracks.size())) : melody;
        LayoutBounds.melodyMinKey = LayoutBounds.rightStartNote = melody[0];
        LayoutBounds.melodyMaxKey = LayoutBounds.rightEndNote = melody[1];
        LayoutBounds.accompMinKey = LayoutBounds.leftStartNote = accomp[0];
        LayoutBounds.accompMaxKey = LayoutBounds.leftEndNote = accomp[1];
        LayoutBounds.twoHandStartNote = Math.min(melody[0], accomp[0]);
        LayoutBounds.twoHandEndNote = Math.max(melody[1], accomp[1]);
    }

    private int[] range(java.util.List<TrackInfo> list) {
        // Starts at {127, 0} so the first note narrows both ends.
        int[] r = {127, 0};
        for (TrackInfo t : list) {
            for (ScheduledNote n : t.notes) {
                r[0] = Math.min(r[0], n.note);
                r[1] = Math.max(r[1], n.note);
                endTick = Math.max(endTick, n.start + n.ticks);
            }
        }
        return r;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<TrackInfo> getTracks() {
        return tracks;
    }

    public long getEndTick() {
        return endTick;
    }

    /** The notes of a hand (1 left, 2 both, otherwise right) in time order. */
    public ArrayList<ScheduledNote> notesOf(int hand) {
        ArrayList<ScheduledNote> notes = new ArrayList<ScheduledNote>();
        for (int i = 0; i < tracks.size(); i++) {
            boolean melody = i == 0;
            // Hand 2 takes all tracks, hand 1 the non-melody tracks, any other value the melody; a
            // one-track song gives its track for any hand, so no hand comes out empty.
            if (hand == 2 || (hand == 1) != melody || tracks.size() == 1) {
                notes.addAll(tracks.get(i).notes);
            }
        }
        Collections.sort(notes, new Comparator<ScheduledNote>() {
            @Override
            public int compare(ScheduledNote a, ScheduledNote b) {
                // Ties on start go by key, so a chord lists its keys from low to high.
                return a.start != b.start ? Long.compare(a.start, b.start) : a.note - b.note;
            }
        });
        return notes;
    }
}
