/*
 * An ImageView that carries the same per-tile state fields as the other tile views and drives
 * three ObjectAnimators, translater, scaleX and scaleY, as one group. Pausing keeps the animators
 * alive. stopanimation cancels them after saving their play times, and re_startanimation seeks
 * back to those times before starting again, so the two must be called in that order.
 */
package com.wy.color.pianoblock;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

@SuppressLint("NewApi")
 public class MyImageView extends ImageView {

	int velocity;
	
	int top_position;
	int boom_c = 0;

	
	int sqe_count;
	
	ObjectAnimator scaleY;
	ObjectAnimator scaleX;
	ObjectAnimator translater;
	
	int score_type;
	int score_animation_oration=10;
	
	int is_pressed;

	
	public int whiteorblack=0;
	
	List<int[]> soundlist;
	int sound_or_soundlist;

	int sound;

	int myheight;
	int key_postion;
	
	FrameLayout longtoase;
	
	boolean pressed=false;
	
	int left_position;
	
	boolean slipped=false;
	boolean animation_is_end=false;

	boolean perfact=false;
	
	int scale_wait_num;
	int orientation=10;
	int for_accompany;
	int is_longdrop=0;
	
	public MyImageView(Activity context) {
		super(context);
		this.setClickable(false);
		
	}
	
	int soundplay_sounid=-1;

	
	boolean between_line=false;
	
	
	long translatermAnimationTime = 0;
	long scaleXmAnimationTime = 0;
	long scaleYmAnimationTime = 0;
	
	
	public void pauseanimation(){
		
		translater.pause();
		scaleX.pause();
		scaleY.pause();
	}
	
	public void stopanimation(){
		
		// Each time is captured before cancel, so a later re_startanimation resumes from the same
		// point rather than from zero.
		translatermAnimationTime = translater.getCurrentPlayTime();
    	translater.cancel();
    	scaleXmAnimationTime = scaleX.getCurrentPlayTime();
    	scaleX.cancel();
    	scaleYmAnimationTime = scaleY.getCurrentPlayTime();
    	scaleY.cancel();
	}
	
	public void re_startanimation(){
		
		// If nothing has been saved yet, the stored times are 0 and each animator starts from its
		// beginning.
		translater.setCurrentPlayTime(translatermAnimationTime);
		translater.start();
		scaleX.setCurrentPlayTime(scaleXmAnimationTime);
		scaleX.start();
		scaleY.setCurrentPlayTime(scaleYmAnimationTime);
		scaleY.start();
	}
	
	public void resumeanimation(){
		
		translater.resume();
		scaleX.resume();
		scaleY.resume();
		
	}
}
