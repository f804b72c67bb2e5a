package app.piano.game.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.wy.color.pianoblock.R;

/**
 * The falling-notes practice's first-time tutorial: a picture (iv_icon) and the buttons bt_next
 * and bt_start. The practice screen turns its pages and closes it.
 */
public class StudyDialog extends Dialog {

	public StudyDialog(Context context) {
		super(context, R.style.mdialog2);
		setContentView(R.layout.dialog_study);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
