/*
 * Builds the simulated piano through the superclass, then lays a dimmed full-screen layer over it
 * with a drag picture and a guide text. A click anywhere on the layer hides it.
 */
package com.wy.color.pianoblock.simulate;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wy.color.pianoblock.R;

/**
 * The usage guide: the simulated piano with a guide over it that shows how to drag the hand
 * markers. A tap anywhere removes the guide and leaves the piano to play.
 */
public class ActivitySimulatePianoGuideDrag extends ActivitySimulatePiano2 {

	public FrameLayout guide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This runs first because the layout below reads markerOne's layout params and stripHeight
		// from the superclass.
		super.onCreate(savedInstanceState);
		guide = new FrameLayout(this);
		guide.setBackgroundColor(Color.argb(170, 0, 0, 0));

		ImageView arrow = new ImageView(this);
		arrow.setImageResource(R.drawable.guide_drag);
		FrameLayout.LayoutParams arrowLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Lines the picture up with the first marker by copying its left margin. The cast needs
		// that marker's params to be FrameLayout.LayoutParams.
		arrowLp.leftMargin = ((FrameLayout.LayoutParams) markerOne.getLayoutParams()).leftMargin;
		arrowLp.topMargin = stripHeight;
		guide.addView(arrow, arrowLp);

		TextView text = new TextView(this);
		text.setText(R.string.guide_drag);
		text.setTextColor(Color.WHITE);
		text.setTextSize(20);
		FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// With a stripHeight of 100, the text starts 300 px down and is inset 100 px on each side.
		textLp.topMargin = stripHeight * 3;
		textLp.leftMargin = stripHeight;
		textLp.rightMargin = stripHeight;
		guide.addView(text, textLp);

		// Setting a click listener makes the layer clickable, so it takes the touches meant for
		// the piano until it is set to GONE.
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guide.setVisibility(View.GONE);
			}
		});
		addContentView(guide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
