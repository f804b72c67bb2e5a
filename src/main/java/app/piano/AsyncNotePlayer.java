/*
 * Each playNoteAsync call starts a new thread that plays the note's Playback from
 * MyiApplication.playbacks at rate 1.0, printing any exception.
 */
package app.piano;

import android.content.Context;

import com.wy.color.pianoblock.MyiApplication;

public class AsyncNotePlayer {

	public AsyncNotePlayer( Context context ) {

	}

	public void playNoteAsync( final int note ) {
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					MyiApplication.playbacks.get( note ).play( 1.0f );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		} ).start();
	}
}
