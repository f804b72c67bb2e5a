package com.wy.color.pianoblock.simulate;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.piano.NoteView;
import app.piano.Playback;
import app.ui.keyboard.SoundKeyView;
import app.util.TouchScrollHelper;

import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.R;

import java.util.Arrays;

/**
 * The simulated piano: two keyboards, one per hand, each starting at its hand's start key. A
 * strip at the top shows every white key with the two hand markers (1 and 2); dragging a marker
 * (TouchScrollHelper) sets and saves that hand's start key, and its keyboard is rebuilt from it.
 */
public class ActivitySimulatePiano2 extends Activity {

	/** The white keys from 24 to 107: the strip's slots, and the keys a hand may start at. */
	public static int[] beginNums = { 24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57,
			59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95, 96, 98, 100, 101,
			103, 105, 107 };
	/** Start keys of hand one and hand two (prefs "piano_beginnum_1" and "piano_beginnum_2"). */
	public static int beginNum1 = 60;
	public static int beginNum2 = 36;
	/** Width of one white key in the strip. */
	public static int keyWidth;
	/** White keys on each hand's keyboard. */
	public static final int HAND_KEYS = 14;

	public FrameLayout handOne;
	public FrameLayout handTwo;
	public NoteView markerOne;
	public NoteView markerTwo;
	public int stripHeight;
	public int keyboardHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beginNum1 = MyiApplication.getDrawPreferences(this).getInt("piano_beginnum_1", 60);
		beginNum2 = MyiApplication.getDrawPreferences(this).getInt("piano_beginnum_2", 36);
		keyWidth = MyiApplication.screenWidth / beginNums.length;
		MyiApplication.handMarkerWidth = keyWidth * HAND_KEYS;
		stripHeight = MyiApplication.screenHeight / 6;
		keyboardHeight = (MyiApplication.screenHeight - stripHeight) / 2;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		FrameLayout strip = new FrameLayout(this);
		root.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, stripHeight));
		handOne = new FrameLayout(this);
		root.addView(handOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
		handTwo = new FrameLayout(this);
		root.addView(handTwo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
		setContentView(root);

		for (int i = 0; i < beginNums.length; i++) {
			addKey(strip, R.drawable.key_white, i * keyWidth, keyWidth, FrameLayout.LayoutParams.MATCH_PARENT);
			if (isBlack(beginNums[i] + 1)) {
				addKey(strip, R.drawable.key_black, i * keyWidth + keyWidth * 2 / 3, keyWidth * 2 / 3, stripHeight * 8 / 14);
			}
		}
		TouchScrollHelper helper = new TouchScrollHelper(this, 0);
		markerOne = addMarker(strip, 1, R.drawable.hand_one, helper);
		markerTwo = addMarker(strip, 2, R.drawable.hand_two, helper);
		refreshHandOne();
		refreshHandTwo();
	}

	private void addKey(FrameLayout parent, int drawable, int left, int width, int height) {
		View key = new View(this);
		key.setBackgroundResource(drawable);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = left;
		parent.addView(key, lp);
	}

	private NoteView addMarker(FrameLayout strip, int id, int drawable, TouchScrollHelper helper) {
		NoteView marker = new NoteView(this);
		marker.setMy_id(id);
		marker.setImageResource(drawable);
		marker.setScaleType(ImageView.ScaleType.FIT_XY);
		marker.setAlpha(0.75f);
		strip.addView(marker, new FrameLayout.LayoutParams(MyiApplication.handMarkerWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		helper.attachDefaultTouchListener(marker);
		return marker;
	}

	public void refreshHandOne() {
		buildKeyboard(handOne, markerOne, beginNum1);
	}

	public void refreshHandTwo() {
		buildKeyboard(handTwo, markerTwo, beginNum2);
	}

	/** The strip slot of a start key; a key that is no white key, or too high, gets the nearest one. */
	public static int slotOf(int beginNum) {
		int slot = Arrays.binarySearch(beginNums, beginNum);
		if (slot < 0) {
			slot = -slot - 2;
		}
		return Math.max(0, Math.min(slot, beginNums.length - HAND_KEYS));
	}

	/** Fills a hand's keyboard with HAND_KEYS white keys from the start key, and the black keys. */
	private void buildKeyboard(FrameLayout board, NoteView marker, int beginNum) {
		int first = slotOf(beginNum);
		FrameLayout.LayoutParams markerLp = (FrameLayout.LayoutParams) marker.getLayoutParams();
		markerLp.leftMargin = first * keyWidth;
		marker.setLayoutParams(markerLp);
		board.removeAllViews();
		int w = MyiApplication.screenWidth / HAND_KEYS;
		for (int i = 0; i < HAND_KEYS; i++) {
			addSoundKey(board, beginNums[first + i], 1, i * w, w, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		for (int i = 0; i < HAND_KEYS - 1; i++) {
			int note = beginNums[first + i] + 1;
			if (isBlack(note)) {
				addSoundKey(board, note, 2, i * w + w * 2 / 3, w * 2 / 3, keyboardHeight * 8 / 14);
			}
		}
	}

	private void addSoundKey(FrameLayout board, final int note, int keyIndex, int left, int width, int height) {
		final SoundKeyView key = new SoundKeyView(this);
		key.keyIndex = keyIndex;
		key.setSoundid(note);
		final int normal = keyIndex == 1 ? R.drawable.key_white : R.drawable.key_black;
		final int pressed = keyIndex == 1 ? R.drawable.key_white_p : R.drawable.key_black_p;
		key.setBackgroundResource(normal);
		key.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					key.setBackgroundResource(pressed);
					Playback playback = MyiApplication.playbacks.get(note);
					if (playback != null) {
						playback.play(1);
					}
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP
						|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					key.setBackgroundResource(normal);
				}
				return true;
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = left;
		board.addView(key, lp);
	}

	private static boolean isBlack(int note) {
		int n = note % 12;
		return n == 1 || n == 3 || n == 6 || n == 8 || n == 10;
	}
}
