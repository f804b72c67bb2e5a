/*
 * Adds nothing to NumberPicker and only supplies the code constructor and the attribute
 * constructor that layout inflation calls.
 */
package com.wy.color.pianoblock.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The metronome's number picker, used from layouts.
 */
public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context) {
		super(context);
	}

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
