/*
 * Reads the system MIDI service once and keeps the shared connected flag in step with it. The flag
 * is set from the device count at init and recomputed from a fresh device list on each add or
 * remove callback, delivered on the main thread.
 */
package app.midi.events;

import android.content.Context;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.os.Looper;

import com.wy.color.pianoblock.MyiApplication;

/**
 * Keeps MyiApplication.midiConnected equal to "a MIDI device is connected". No MidiManager
 * means no device.
 */
public class MidiRuntime {

	public static void init(Context context) {
		final MidiManager manager = (MidiManager) context.getSystemService(Context.MIDI_SERVICE);
		if (manager == null) {
			MyiApplication.midiConnected = false;
			return;
		}
		MyiApplication.midiConnected = manager.getDevices().length > 0;
		manager.registerDeviceCallback(new MidiManager.DeviceCallback() {
			@Override
			public void onDeviceAdded(MidiDeviceInfo device) {
				// The list is read again instead of counting callbacks, so the flag follows the
				// device list itself.
				MyiApplication.midiConnected = manager.getDevices().length > 0;
			}

			@Override
			public void onDeviceRemoved(MidiDeviceInfo device) {
				MyiApplication.midiConnected = manager.getDevices().length > 0;
			}
		}, new Handler(Looper.getMainLooper()));
	}
}
