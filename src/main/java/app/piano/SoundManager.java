/*
 * Creates one static SoundPool with up to ten streams, plus static maps. loadSound then decodes
 * asset files into that pool and files each wrapped NoteSound by key range. All state is static,
 * so the constructor must run before loadSound, and constructing again replaces the pool and every
 * map.
 */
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

	public static HashMap< Integer, Integer >		soundIds;
	public static HashMap< Integer, Playback >		noteSounds;
	public static HashMap< Integer, Playback >		auxSounds;
	public static HashMap< Integer, Playback >		sharpSounds;
	public static HashMap< Integer, Playback >		highSounds;
	public static AssetManager						assets;

	public SoundManager( Activity activity ) {
		allSounds = new HashMap< Integer, Playback >();
		soundIds = new HashMap< Integer, Integer >();
		noteSounds = new HashMap< Integer, Playback >();
		auxSounds = new HashMap< Integer, Playback >();
		sharpSounds = new HashMap< Integer, Playback >();
		highSounds = new HashMap< Integer, Playback >();

		// While this activity is in front, the hardware volume keys adjust the music stream.
		activity.setVolumeControlStream( AudioManager.STREAM_MUSIC );

		assets = activity.getAssets();

		AudioAttributes attributes = new AudioAttributes.Builder().setUsage( AudioAttributes.USAGE_GAME )
				.setContentType( AudioAttributes.CONTENT_TYPE_MUSIC ).build();
		soundPool = new SoundPool.Builder().setAudioAttributes( attributes ).setMaxStreams( 10 ).build();

	}

	/**
	 * key below 109 goes into noteSounds, allSounds and soundIds under key. 201–399 goes
	 * into sharpSounds under key-200, e.g. 205 → 5. Everything else goes into highSounds under
	 * key-400, e.g. 410 → 10, but 150 → -250.
	 */
	public void loadSound( int key, String filename ) {
		AssetFileDescriptor descriptor;
		try {
			descriptor = assets.openFd( filename );

			// load returns at once with a sound id while decoding continues. soundIds stores
			// this id, not a stream id.
			int soundid = soundPool.load( descriptor, 100 );
			descriptor.close();

			NoteSound sound = new NoteSound( soundPool, soundid );
			// Only keys below 109 reach allSounds and soundIds. Keys 200 and 400 fall through to
			// the last branch and land in highSounds under -200 and 0.
			if ( key < 109 ) {
				noteSounds.put( key, sound );
				allSounds.put( key, sound );
				soundIds.put( key, soundid );
			} else if ( key > 200 && key < 400 ) {

				sharpSounds.put( key - 200, sound );

			} else {

				highSounds.put( key - 400, sound );

			}
		} catch ( IOException e ) {
			// The rethrown exception carries only the filename and a quote character, not the
			// IOException.
			throw new RuntimeException( filename + "'" );
		}

	}
}
