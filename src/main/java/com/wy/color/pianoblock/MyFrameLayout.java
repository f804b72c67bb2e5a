/*
 * A FrameLayout that carries per-tile game state in package fields and three ObjectAnimators
 * (translater, scaleX, scaleY), which are always paused, stopped or resumed together. Other code
 * assigns the animators and fields, and the methods here only drive the three animators as a
 * group. stopanimation and re_startanimation form a pair: the first saves each animator's play
 * position and the second seeks back to it.
 */
package com.wy.color.pianoblock;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

@SuppressLint("NewApi")
 public class MyFrameLayout extends FrameLayout {

	int velocity;
	int left_index;
	int top_position;
	int boom_c = 0;
	int actionDOWN_postion_y;
	
	int sqe_count;
	
	ObjectAnimator scaleY;
	ObjectAnimator scaleX;
	ObjectAnimator translater;
	ObjectAnimator animator;
	
	int score_type;
	int score_animation_oration=10;
	
	int is_pressed;
	
	boolean is_ACTIONUP=false;
	
	public int whiteorblack=0;
	
	List<int[]> soundlist;
	int sound_or_soundlist;

	int sound;
	boolean isfirst = false;
	int current_top_position = 0;
	int myheight;
	int key_postion;
	
	FrameLayout dot;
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
	
	public MyFrameLayout(Activity context) {
		super(context);
		this.setClickable(false);
		
	}
	
	int soundplay_sounid=-1;

	
	boolean between_line=false;
	
	
	long translatermAnimationTime = 0;
	long scaleXmAnimationTime = 0;
	long scaleYmAnimationTime = 0;
	
	
	/**
	 * Freezes all three animators in place, and resumeanimation continues them. Every animator
	 * field must already be assigned.
	 */
	public void pauseanimation(){
		
		translater.pause();
		scaleX.pause();
		scaleY.pause();
	}
	
	public void stopanimation(){
		
		// Each play time is read before cancel, so the saved value is the position reached while
		// running; a translater 300 ms in stores 300.
		translatermAnimationTime = translater.getCurrentPlayTime();
    	translater.cancel();
    	scaleXmAnimationTime = scaleX.getCurrentPlayTime();
    	scaleX.cancel();
    	scaleYmAnimationTime = scaleY.getCurrentPlayTime();
    	scaleY.cancel();
	}
	
	public void re_startanimation(){
		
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
 	
 	MyTiles longtoastParent;
 	String longtoastUUID;
}
