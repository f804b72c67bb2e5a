package com.wy.color.pianoblock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {
	public MarqueeText(Context paramContext) {
		super(paramContext);
	}

	public MarqueeText(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public MarqueeText(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	/**
	 * Reporting focus at all times lets the TextView marquee keep scrolling without real focus.
	 */
	public boolean isFocused() {
		return true;
	}

	/**
	 * Left empty so focus changes never reach TextView's own handling.
	 */
	protected void onFocusChanged(boolean paramBoolean, int paramInt,
			Rect paramRect) {
	}
}
