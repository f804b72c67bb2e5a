/*
 * RelativeLayout that holds two public ints set by callers, a sound id and a key index; only
 * soundid has a getter and setter.
 */
package app.ui.keyboard;

import android.content.Context;
import android.widget.RelativeLayout;

public class SoundKeyView extends RelativeLayout {


	public int soundid;


	public SoundKeyView(Context context) {
		super(context);
	}


	public int keyIndex;


	public int getSoundid() {
		return soundid;
	}

	public void setSoundid(int soundid) {
		this.soundid = soundid;
	}

}
