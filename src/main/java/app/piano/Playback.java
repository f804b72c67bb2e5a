/*
 * Offers a single play operation taking a float; NoteSound implements it.
 */
package app.piano;

public interface Playback {

	public void play( float rate );
}
