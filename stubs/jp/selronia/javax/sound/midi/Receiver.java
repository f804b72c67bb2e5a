/*
 * Replacement of an Android port of javax.sound.midi that no registry serves: a receiver
 * of MIDI messages, as the JDK's javax.sound.midi.Receiver.
 */
package jp.selronia.javax.sound.midi;

public interface Receiver extends javax.sound.midi.Receiver {
}
