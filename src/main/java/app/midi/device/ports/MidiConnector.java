package app.midi.device.ports;

import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.os.Handler;
import android.os.Looper;

/**
 * Connects a receiver to the output port of the first MIDI device that has one. Without a
 * MidiManager or a device there is nothing to connect, and the receiver gets no bytes.
 */
public class MidiConnector {
	private final MidiManager manager;
	private MidiDeviceInfo deviceInfo;
	private int portNumber;
	/** The open device: an unreferenced MidiDevice is closed when it is garbage collected. */
	private static MidiDevice connectedDevice;
	/** The device and port this connector opened, for close. */
	private MidiDevice openedDevice;
	private MidiOutputPort openedPort;

	public MidiConnector(MidiManager manager, Context context) {
		this.manager = manager;
	}

	/** Picks the first device with an output port. */
	public MidiConnector open() {
		if (manager == null) {
			return this;
		}
		for (MidiDeviceInfo info : manager.getDevices()) {
			for (MidiDeviceInfo.PortInfo port : info.getPorts()) {
				if (port.getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
					deviceInfo = info;
					portNumber = port.getPortNumber();
					return this;
				}
			}
		}
		return this;
	}

	public void connect(final android.media.midi.MidiReceiver receiver) {
		if (deviceInfo == null) {
			return;
		}
		manager.openDevice(deviceInfo, new MidiManager.OnDeviceOpenedListener() {
			@Override
			public void onDeviceOpened(MidiDevice device) {
				if (device != null) {
					try {
						if (connectedDevice != null) {
							connectedDevice.close();
						}
					} catch (java.io.IOException e) {
						// the previous connection is gone already
					}
					connectedDevice = device;
					openedDevice = device;
					MidiOutputPort port = device.openOutputPort(portNumber);
					if (port != null) {
						port.connect(receiver);
					}
					openedPort = port;
				}
			}
		}, new Handler(Looper.getMainLooper()));
	}

	/** Closes the port and the device this connector opened: the receiver gets no more bytes. */
	public void close() {
		try {
			if (openedPort != null) {
				openedPort.close();
			}
			if (openedDevice != null) {
				openedDevice.close();
			}
		} catch (java.io.IOException e) {
			// the connection is gone already
		}
		if (connectedDevice == openedDevice) {
			connectedDevice = null;
		}
	}
}
