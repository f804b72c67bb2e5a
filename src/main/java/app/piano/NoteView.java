/*
 * Holds five integer note attributes on an ImageView that is built from an Activity. The fields
 * are public, so callers can read and write them directly or through the plain getters and
 * setters. The view itself never reads them, so they have no effect on what it draws.
 */
package app.piano;

import android.app.Activity;
import android.widget.ImageView;

public class NoteView extends ImageView {

	public NoteView( Activity activity ) {
		super( activity );
	}

	public int	score_type;
	public int	key_postion;						// 键盘序号
	public int	for_accompany;
	public int	my_id;
	public int	can_slipping;

	public int getCan_slipping() {
		return can_slipping;
	}

	public int getFor_accompany() {
		return for_accompany;
	}

	public int getKey_postion() {
		return key_postion;
	}

	public int getMy_id() {
		return my_id;
	}

	public int getScore_type() {
		return score_type;
	}

	public void setCan_slipping( int can_slipping ) {
		this.can_slipping = can_slipping;
	}

	public void setFor_accompany( int for_accompany ) {
		this.for_accompany = for_accompany;
	}

	public void setKey_postion( int key_postion ) {
		this.key_postion = key_postion;
	}

	public void setMy_id( int my_id ) {
		this.my_id = my_id;
	}

	public void setScore_type( int score_type ) {
		this.score_type = score_type;
	}

	public void setIs_pressed( int is_pressed ) {
	}

	public void setAnimation_is_end( boolean animation_is_end ) {
	}

	public void setPerfact( boolean perfact ) {
	}

}
