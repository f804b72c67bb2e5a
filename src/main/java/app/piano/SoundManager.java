package app.piano;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager {

	public static SoundPool							soundPool;

	public static HashMap< Integer, Playback >		allSounds;

	public static HashMap< Integer, Integer >		soundStreamIds;
	public static HashMap< Integer, Playback >		noteSounds;
	public static HashMap< Integer, Playback >		auxSounds;
	public static HashMap< Integer, Playback >		sharpSounds;
	public static HashMap< Integer, Playback >		highSounds;
	public static AssetManager						assets;

	/**
	 * Replaces every static map, dropping sounds loaded through an earlier instance.
	 */
	public SoundManager( Activity activity ) {
		allSounds = new HashMap< Integer, Playback >();
		soundStreamIds = new HashMap< Integer, Integer >();
		noteSounds = new HashMap< Integer, Playback >();
		auxSounds = new HashMap< Integer, Playback >();
		sharpSounds = new HashMap< Integer, Playback >();
		highSounds = new HashMap< Integer, Playback >();

		activity.setVolumeControlStream( AudioManager.STREAM_MUSIC );

		assets = activity.getAssets();

		AudioAttributes aa = new AudioAttributes.Builder().setUsage( AudioAttributes.USAGE_GAME )
				.setContentType( AudioAttributes.CONTENT_TYPE_MUSIC ).build();
		// At most 10 streams sound at once.
		soundPool = new SoundPool.Builder().setAudioAttributes( aa ).setMaxStreams( 10 ).build();

	}

	/**
	 * OCT below 109 goes into noteSounds, allSounds and soundStreamIds under OCT. 201–399 goes
	 * into sharpSounds under OCT-200, e.g. 205 → 5. Everything else goes into highSounds under
	 * OCT-400, e.g. 410 → 10, but 150 → -250.
	 */
	public void loadSound( int OCT, String filename ) {
		AssetFileDescriptor descriptor;
		try {
			descriptor = assets.openFd( filename );

			// load returns at once with a sound id while decoding continues. soundStreamIds stores
			// this id, not a stream id.
			int soundid = soundPool.load( descriptor, 100 );
			descriptor.close();

			NoteSound sound = new NoteSound( soundPool, soundid );
			if ( OCT < 109 ) {
				noteSounds.put( OCT, sound );
				allSounds.put( OCT, sound );
				soundStreamIds.put( OCT, soundid );
			} else if ( OCT > 200 && OCT < 400 ) {

				sharpSounds.put( OCT - 200, sound );

			} else {

				highSounds.put( OCT - 400, sound );

			}
		} catch ( IOException e ) {
			// A missing asset aborts the caller with an unchecked exception naming the file.
			throw new RuntimeException( filename + "'" );
		}

	}
}
