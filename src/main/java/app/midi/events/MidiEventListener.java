package app.midi.events;

/**
 * Turns decoded note events into the text its MidiTextListener parses.
 */
public class MidiEventListener {
	private final MidiTextListener listener;

	public MidiEventListener(MidiTextListener listener) {
		this.listener = listener;
	}

	public void onNoteOn(int channel, int key, int velocity) {
		listener.onMidiText("NoteOn(" + channel + ", " + key + ", " + velocity + ")");
	}

	/** A note off, or a note on with velocity 0. */
	public void onNoteOff(int channel, int key) {
		listener.onMidiText("NoteOn(" + channel + ", " + key + ", 0)");
	}
}
