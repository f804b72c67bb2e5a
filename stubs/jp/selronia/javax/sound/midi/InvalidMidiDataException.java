/*
 * Replacement of an Android port of javax.sound.midi that no registry serves. It hands on
 * to the JDK's javax.sound.midi, which does the same work on this host.
 */
package jp.selronia.javax.sound.midi;

public class InvalidMidiDataException extends javax.sound.midi.InvalidMidiDataException {

	public InvalidMidiDataException(String message) {
		super(message);
	}
}
