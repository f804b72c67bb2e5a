package app.sheet;

/**
 * A song's data could not be read or is not a MIDI file.
 */
public class MidiLoadException extends RuntimeException {

    public MidiLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
