/*
 * Replacement of an Android port of javax.sound.midi that no registry serves: a channel
 * message, handed on to the JDK's javax.sound.midi.ShortMessage.
 */
package jp.selronia.javax.sound.midi;

public class ShortMessage extends javax.sound.midi.ShortMessage {

	@Override
	public void setMessage(int command, int channel, int data1, int data2) throws InvalidMidiDataException {
		try {
			super.setMessage(command, channel, data1, data2);
		} catch (javax.sound.midi.InvalidMidiDataException e) {
			throw new InvalidMidiDataException(e.getMessage());
		}
	}
}
