/*
 * Operations on one loaded sound: playing it, stopping by id, and releasing it.
 */
package com.wy.color.pianoblock;

public interface Sound
{
	public void play (float volume);
	
	public void dispose ();
	
	public void stop(int sound);

	public int play_returnstream(int position, float volume);
}
