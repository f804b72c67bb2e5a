/*
 * Wraps one SoundPool sound id as a Playback; play uses its argument as left and right volume,
 * with priority 0, no loop and rate 1.
 */
package app.piano;

import android.media.SoundPool;

public class NoteSound implements Playback {
	public int			soundId;
	public SoundPool	soundPool;

	public NoteSound( SoundPool soundPool, int soundId ) {
		this.soundId = soundId;
		this.soundPool = soundPool;
	}

	@Override
	public void play( float rate ) {
		soundPool.play( soundId, rate, rate, 0, 0, 1 );
	}
}
