package app.midi.device.ports;

import app.midi.events.MidiEventListener;

/**
 * Decodes the bytes a MIDI device sends (note on, note off, running status) and hands the note
 * events on to its listener. Other messages are skipped.
 */
public class MidiReceiver extends android.media.midi.MidiReceiver {
	private final MidiEventListener listener;
	private int status;
	private final int[] data = new int[2];
	private int count;

	public MidiReceiver(MidiEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSend(byte[] msg, int offset, int length, long timestamp) {
		for (int i = offset; i < offset + length; i++) {
			int b = msg[i] & 0xff;
			if (b >= 0xf8) {
				continue; // real-time bytes may come between any two bytes
			}
			if (b >= 0x80) {
				status = b < 0xf0 ? b : 0;
				count = 0;
				continue;
			}
			if (status == 0) {
				continue;
			}
			data[count++] = b;
			if (count < dataLength(status)) {
				continue;
			}
			count = 0; // running status: the next data bytes reuse this status
			int channel = status & 0x0f;
			int command = status & 0xf0;
			if (command == 0x90 && data[1] > 0) {
				listener.onNoteOn(channel, data[0], data[1]);
			} else if (command == 0x90 || command == 0x80) {
				listener.onNoteOff(channel, data[0]);
			}
		}
	}

	private static int dataLength(int status) {
		int command = status & 0xf0;
		return command == 0xc0 || command == 0xd0 ? 1 : 2;
	}
}
