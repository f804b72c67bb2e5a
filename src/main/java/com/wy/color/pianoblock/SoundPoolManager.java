/*
 * Loads sound clips from the app's assets into one static SoundPool and indexes them in static
 * maps by a type number the caller chooses. The constructor must run before createSound, since it
 * sets the asset manager and pool that createSound uses. Each construction replaces all the maps
 * with empty ones.
 */
package com.wy.color.pianoblock;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundPoolManager {
	
	public static AssetManager assets;
	public static SoundPool soundPool;
	public static  HashMap<Integer, Sound> soundmap;
	public static HashMap<Integer, Integer> soundID_map;

	public static  HashMap<Integer, Sound> soundmap_up;
	public static  HashMap<Integer, Sound> soundmap_guitar;
	public static  HashMap<Integer, Sound> soundmap_drum;
	
   
    public SoundPoolManager(Activity context){
    	
    	SoundPoolManager.soundmap = new HashMap<Integer, Sound>();
    	SoundPoolManager.soundID_map = new HashMap<Integer, Integer>();
    	SoundPoolManager.soundmap_up = new HashMap<Integer, Sound>();
    	SoundPoolManager.soundmap_guitar = new HashMap<Integer, Sound>();
    	SoundPoolManager.soundmap_drum = new HashMap<Integer, Sound>();

        context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	assets = context.getAssets();
    	// Up to 12 streams can play at once, and SoundPool stops lower-priority streams to make
    	// room for more.
    	SoundPoolManager.soundPool = new SoundPool(12,AudioManager.STREAM_MUSIC,0);

    }

	public int createSound (int type,String fileName) {
		try {
			AssetFileDescriptor assetDescriptor = assets.openFd(fileName);
			int soundId =  SoundPoolManager.soundPool.load(assetDescriptor, 1);
			assetDescriptor.close();
			AndroidSound sound = new AndroidSound(SoundPoolManager.soundPool,soundId);
			// Only types below 110 are recorded: type 42 is stored under 42 in both maps, while
			// type 120 is still loaded into the pool but left unmapped. Either way the type is
			// returned.
			if(type<110) 
			{
				SoundPoolManager.soundmap.put(type,sound);
				SoundPoolManager.soundID_map.put(type,soundId);
			}

			return type;
		} catch (IOException ex) {
			throw new RuntimeException(fileName + "'");
		}
	}
}
