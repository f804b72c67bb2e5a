/*
 * A FrameLayout tile that keeps its game state in package fields and groups three ObjectAnimators,
 * so they are paused, stopped and restarted together. replaceSELF swaps this tile out of its
 * parent for a fresh tile of the same size at a new position. When the tile is taller than a given
 * height, it also draws a dot, a thin line and a ring on the new tile. The animation methods need
 * translater, scaleX and scaleY assigned first, and stopanimation must come before
 * re_startanimation for the saved play times to mean anything.
 */
package com.wy.color.pianoblock;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

@SuppressLint("NewApi")
public class MyTiles extends FrameLayout {

	MyView dot;
	MyView longtoase;
	MyView ring;
	MyTiles self;
	Context context;

	public MyTiles(Context context) {
		super(context);
		this.setClickable(false);
		self = this;
		this.context = context;
	}

	/**
	 * Builds a new tile the same size as this one, placed at left position[0] and top
	 * position[1], swaps it into this tile's parent and returns it. This tile must already sit
	 * in a FrameLayout, or the cast fails. Only is_longdrop is set on the new tile; no other field
	 * is copied.
	 */
	public MyTiles replaceSELF(int[] position, int dotSize, int long_height) {
		MyTiles newtile = new MyTiles(context);
		newtile.setBackgroundResource(R.drawable.tileshapedefault);
		// Width and height are read at call time; a tile not yet laid out reports 0 for both,
		// which gives a zero-size replacement.
		FrameLayout.LayoutParams params_newtile = new FrameLayout.LayoutParams(
				this.getWidth(), this.getHeight());
		params_newtile.gravity = Gravity.TOP | Gravity.START;
		params_newtile.leftMargin = position[0];
		params_newtile.topMargin = position[1];

		// Only tiles taller than long_height get a dot, a 2-pixel line and a ring.
		if (this.getHeight() > long_height) {

			newtile.is_longdrop = 1;

			LinearLayout add_longtoasetile = new LinearLayout(context);
			add_longtoasetile.setBackgroundColor(Color.rgb(252, 231, 3));
			// Worked example with dotSize 80 and height 400: the line is 2 by 320 pixels at left
			// 39 and top 40, so it is centred on x = 40 and ends at y = 360, exactly where the
			// ring below begins.
			FrameLayout.LayoutParams add_longtoasetile_params = new FrameLayout.LayoutParams(
					2, this.getHeight() - dotSize);

			add_longtoasetile_params.gravity = Gravity.TOP | Gravity.LEFT;
			add_longtoasetile_params.leftMargin = dotSize / 2 - 1;
			add_longtoasetile_params.topMargin = dotSize / 2;

			newtile.addView(add_longtoasetile, add_longtoasetile_params);

			LinearLayout add_dot = new LinearLayout(context);
			add_dot.setBackgroundResource(R.drawable.circularshape_dot);
			// For dotSize 80 the dot is 10 by 10 at left 35 and top 40, again centred on x = 40.
			FrameLayout.LayoutParams add_dot_params = new FrameLayout.LayoutParams(
					dotSize / 8, dotSize / 8);

			add_dot_params.gravity = Gravity.TOP | Gravity.LEFT;
			add_dot_params.leftMargin = dotSize / 2 - dotSize / 16;
			add_dot_params.topMargin = dotSize / 2;
			add_dot.setTag("topring");
			newtile.addView(add_dot, add_dot_params);

			LinearLayout add_ring = new LinearLayout(context);
			add_ring.setBackgroundResource(R.drawable.shadering_001);
			// For dotSize 80 the ring is 20 by 20 at left 30 and top 360, so it sits dotSize/2
			// above the tile's bottom edge.
			FrameLayout.LayoutParams add_ring_params = new FrameLayout.LayoutParams(
					dotSize / 4, dotSize / 4);

			add_ring_params.gravity = Gravity.TOP | Gravity.LEFT;
			add_ring_params.leftMargin = dotSize / 2 - dotSize / 8;
			add_ring_params.topMargin = this.getHeight() - dotSize / 2;
			add_ring.setTag("ring");
			newtile.addView(add_ring, add_ring_params);
		}

		((FrameLayout) this.getParent()).addView(newtile, params_newtile);
		((FrameLayout) this.getParent()).removeView(this);

		return newtile;
	}

	int velocity;
	int boom_c = 0;

	int sqe_count;

	ObjectAnimator scaleY;
	ObjectAnimator scaleX;
	ObjectAnimator translater;
	ObjectAnimator animator;

	int score_type;
	int score_animation_oration = 10;

	int is_pressed;

	boolean is_ACTIONUP = false;

	public int whiteorblack = 0;

	int melody_index = 0;
	List<int[]> soundlist;
	int sound_or_soundlist;

	int sound;
	boolean isfirst = false;
	int current_top_position = 0;
	int myheight;
	int key_postion;

	boolean pressed = false;

	int left_position;
	int left_index;
	boolean slipped = false;
	boolean animation_is_end = false;

	boolean perfact = false;

	int top_position;
	int scale_wait_num;
	int orientation = 10;
	int for_accompany;
	int is_longdrop = 0;

	int soundplay_sounid = -1;

	boolean between_line = false;

	long translatermAnimationTime = 0;
	long scaleXmAnimationTime = 0;
	long scaleYmAnimationTime = 0;

	public void pauseanimation() {

		translater.pause();
		scaleX.pause();
		scaleY.pause();
	}

	public void stopanimation() {

		translatermAnimationTime = translater.getCurrentPlayTime();
		translater.cancel();
		scaleXmAnimationTime = scaleX.getCurrentPlayTime();
		scaleX.cancel();
		scaleYmAnimationTime = scaleY.getCurrentPlayTime();
		scaleY.cancel();
	}

	public void re_startanimation() {

		translater.setCurrentPlayTime(translatermAnimationTime);
		translater.start();
		scaleX.setCurrentPlayTime(scaleXmAnimationTime);
		scaleX.start();
		scaleY.setCurrentPlayTime(scaleYmAnimationTime);
		scaleY.start();
	}

	public void resumeanimation() {

		translater.resume();
		scaleX.resume();
		scaleY.resume();
	}

	int actionDOWN_postion_y;

	int animation_time = 0;
}
