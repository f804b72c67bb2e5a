/*
 * Replacement of an Android port of javax.sound.midi that no registry serves: reads a
 * standard MIDI file through the JDK's javax.sound.midi.MidiSystem.
 */
package jp.selronia.javax.sound.midi;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.midi.Sequence;

public class MidiSystem {

	public static Sequence getSequence(byte[] data) throws InvalidMidiDataException, IOException {
		try {
			return javax.sound.midi.MidiSystem.getSequence(new ByteArrayInputStream(data));
		} catch (javax.sound.midi.InvalidMidiDataException e) {
			throw new InvalidMidiDataException(e.getMessage());
		}
	}
}
