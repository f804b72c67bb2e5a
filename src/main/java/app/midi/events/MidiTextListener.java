package app.midi.events;

/**
 * Takes the text of each note event from a MIDI keyboard: "NoteOn(channel, key, velocity)",
 * where a release reads velocity 0, e.g. "NoteOn(0, 60, 0)".
 */
public interface MidiTextListener {
	void onMidiText(String text);
}
