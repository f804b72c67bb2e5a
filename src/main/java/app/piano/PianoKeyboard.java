/*
 * Builds an on-screen piano as a FrameLayout. The constructor counts how many white keys the hand
 * range spans, computeLayout sizes the keys and finds the shift that puts startNote at the left
 * edge, and createKeys adds a SoundKeyView for each note from 24 to 107, white keys first and
 * black keys after. One touch listener maps each pointer to a key, testing black keys before white
 * ones, swaps the drawable and plays MyiApplication.playbacks for the key's id. On a press it also
 * calls markNoteEnded, which updates WaterfallActivity2's note lists. Key sizes and the offset are
 * static and shared by every instance.
 */
package app.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.keyboard.SoundKeyView;
import app.util.DebugLogger;

import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.R;
import com.wy.color.pianoblock.WaterfallActivity2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PianoKeyboard extends FrameLayout {	
	/**
	 * White-key note numbers, seven per twelve-note span, 49 in all; createKeys gives each one a
	 * white key, and its list position is the key's column.
	 */
	public static Integer[] scaleNotes = { 24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52,
			53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95,
			96, 98, 100, 101, 103, 105, 107 };
	public FrameLayout keyboardLayout;

	/**
	 * Static, so the most recently constructed keyboard sets these for every instance; the hit
	 * tests read them as key sizes.
	 */
	public static int whiteKeyHeight = 0;
	public static int blackKeyHeight = 0;
	public static int whiteKeyWidth = 0;
	public static int blackKeyWidth = 0;
	public int keyboardWidth = 0;
	public static int visibleKeyCount = 14;
	public static int startNote = 24;
	/**
	 * Pixel shift applied to every key so that startNote's white key begins at x 0; it is set by
	 * computeLayout.
	 */
	public static int keyOffset = 0;
	public Integer[] blackKeyArray = { 25, 27, 30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56, 58, 61, 63, 66, 68,
			70, 73, 75, 78, 80, 82, 85, 87, 90, 92, 94, 97, 99, 102, 104, 106 };
	public List blackKeyList;
	public static List scaleList;
	public HashMap<Integer, SoundKeyView> keysById = new HashMap<Integer, SoundKeyView>();
	// key表格数据
	public List<SoundKeyView> whiteKeys = new ArrayList<SoundKeyView>();
	public List<SoundKeyView> blackKeys = new ArrayList<SoundKeyView>();
	/**
	 * Maps each pointer index to the last key it pressed or slid onto; the move handler reads it
	 * to release the key a pointer leaves.
	 */
	public HashMap<Integer, SoundKeyView> pressedKeys = new HashMap<Integer, SoundKeyView>();
	public HashMap<Integer, SoundKeyView> allKeys = new HashMap<Integer, SoundKeyView>();
	public List<int[]> activeNotes = new ArrayList<int[]>();

	public Activity activity;

	public PianoKeyboard(Activity activity, int width, int height) {
		super(activity);

		this.activity = activity;
		keyboardLayout = (FrameLayout) LayoutInflater.from(activity).inflate(
				R.layout.keyboard, this);
		blackKeyList = Arrays.asList(blackKeyArray);
		scaleList = Arrays.asList(scaleNotes);

		whiteKeyHeight = height;
		keyboardWidth = width;
		visibleKeyCount = 0;
		// The hand type is forced to "right", so only the first branch below runs.
		MyiApplication.handType = "right";
		// Only scale members are counted, so black notes inside the bounds add nothing to
		// visibleKeyCount.
		if (MyiApplication.handType.equals("right")) {
			startNote = LayoutBounds.rightStartNote;
			for (int i = LayoutBounds.rightStartNote; i <= LayoutBounds.rightEndNote; i++) {
				if (scaleList.contains(i)) {

					visibleKeyCount++;
				}
			}
		}

		if (MyiApplication.handType.equals("left")) {

			startNote = LayoutBounds.leftStartNote;
			for (int i = LayoutBounds.leftStartNote; i <= LayoutBounds.leftEndNote; i++) {
				if (scaleList.contains(i)) {

					visibleKeyCount++;
				}
			}
		}
		if (MyiApplication.handType.equals("two")) {
			startNote = LayoutBounds.twoHandStartNote;
			for (int i = LayoutBounds.twoHandStartNote; i <= LayoutBounds.twoHandEndNote; i++) {
				if (scaleList.contains(i)) {

					visibleKeyCount++;
				}
			}
		}
		// visibleKeyCount is at most 49 (scale members counted), and this keeps it at least 14,
		// which keeps computeLayout's scaleList index non-negative.
		if (visibleKeyCount < 14)
			visibleKeyCount = 14;
		// Example: with height 280, black keys are 280*8/14 = 160; multiplying first keeps integer
		// division from losing more.
		blackKeyHeight = whiteKeyHeight * 8 / 14;

		computeLayout();
		createKeys();
		// keyboardLayout is the view the keys were added to, so touch coordinates share a frame
		// with the keys' getLeft and getTop.
		keyboardLayout.setOnTouchListener(new TouchHandler());
	}

	public static SoundKeyView getBlackKeyAt(PianoKeyboard keyboard, float x, float y) {
		return keyboard.findBlackKey(x, y);
	}

	public static SoundKeyView getWhiteKeyAt(PianoKeyboard keyboard, float x, float y) {
		return keyboard.findWhiteKey(x, y);
	}

	public final void computeLayout() {
		// Integer division: a width of 1400 over 14 keys gives 100 px per white key, and
		// blackKeyWidth is then 200/3 = 66.
		whiteKeyWidth =  keyboardWidth/ visibleKeyCount;

		blackKeyWidth = (2 * whiteKeyWidth) / 3;

		int visibleWhiteKeysToLeft = 0;

		// Counts the white notes below startNote, down to 24; for startNote 48 this is 14.
		for (int i = startNote - 1; i > 23; i--) {
			if (scaleList.contains(i)) {

				visibleWhiteKeysToLeft++;
			}
		}

		// Index 49 - visibleKeyCount holds the highest start that still leaves visibleKeyCount
		// white keys up to note 107; with 14 keys this is index 35, note 84. A startNote above it,
		// such as 96, is pulled back to 84 with 35 keys to its left, so the right end is never
		// left empty.
		int lastNote = (Integer) scaleList.get(scaleList.size() - visibleKeyCount);
		if (lastNote < startNote) {
			visibleWhiteKeysToLeft = scaleList.size() - visibleKeyCount;
			startNote = lastNote;
		}
		keyOffset = -visibleWhiteKeysToLeft * whiteKeyWidth;

		scaleList.lastIndexOf(startNote);

	}

	public final void createKeys() {
		int i;
		int wi = 0; // white note index
		// wi is each white key's column. Note 48, at column 14 with keyOffset -1400, lands at
		// -1400 + 100*14 = 0.
		for (i = 24; i <= 107; i++) {
			if (scaleList.contains(i)) {
				FrameLayout.LayoutParams keyParams;
				SoundKeyView key = new SoundKeyView(activity);
				key.setId(i);
				key.keyIndex = 1;
				key.setBackgroundResource(R.drawable.key_white);
				keyParams = new FrameLayout.LayoutParams(whiteKeyWidth,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				keyParams.leftMargin = keyOffset + whiteKeyWidth * wi;
				keyParams.topMargin = 0;
				keyboardLayout.addView(key, keyParams);
				allKeys.put(i, key);
				wi++;
				// For note 60, octave is 60/12 - 1 = 4 and noteInOctave is 0, so the label is "4"
				// followed by noteNames[0].
				int octave = i / 12 - 1;
				int noteInOctave = i % 12;
				String noteName = LayoutBounds.noteNames[noteInOctave];
				TextView label = new TextView(activity);
				label.setTag(1);
				label.setGravity(Gravity.CENTER);
				// Every note from 24 to 107 falls in exactly one twelve-note band, so each label
				// gets exactly one colour.
				if ((i >= 24) & (i <= 35))
					label.setTextColor(Color.argb(255, 239, 29, 1));
				else if ((i >= 36) & (i <= 47))
					label.setTextColor(Color.argb(255, 239, 135, 1));

				if ((i >= 48) & (i <= 59))
					label.setTextColor(Color.argb(255, 68, 239, 1));
				if ((i >= 60) & (i <= 71)) {
					label.setTextColor(Color.argb(255, 1, 225, 207));
				}
				if ((i >= 72) & (i <= 83))
					label.setTextColor(Color.argb(255, 1, 124, 139));
				if ((i >= 84) & (i <= 95))
					label.setTextColor(Color.argb(255, 203, 1, 239));
				if ((i >= 96) & (i <= 107))
					label.setTextColor(Color.argb(255, 239, 1, 214));
				label.setText(String.valueOf(octave + noteName));
				label.setTextSize(8);
				RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

				labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				label.setGravity(Gravity.CENTER);

				key.addView(label, labelParams);

				whiteKeys.add(key);
				keysById.put(i, key);
			}

		}
		int bi = 0;
		// Black keys are added after all white keys so the FrameLayout draws them on top. bi
		// counts white notes up to and including i.
		for (i = 24; i <= 107; i++) {
			if (scaleList.contains(i)) {
				bi++;
			}
			if (blackKeyList.contains(i)) {
				FrameLayout.LayoutParams keyParams;
				SoundKeyView key = new SoundKeyView(activity);
				key.setId(i);
				key.keyIndex = 2;
				key.setBackgroundResource(R.drawable.key_black);

				keyParams = new FrameLayout.LayoutParams(blackKeyWidth, blackKeyHeight);
				// A black key starts two thirds into the white key just below it. Note 25 has bi
				// 1, so with 100 px keys and no offset it spans 66 to 132, across the 24/26
				// boundary.
				keyParams.leftMargin = keyOffset + whiteKeyWidth * (bi - 1) + (2 * whiteKeyWidth)
						/ 3;
				keyParams.topMargin = 0;
				keyboardLayout.addView(key, keyParams);
				blackKeys.add(key);
				allKeys.put(i, key);
				keysById.put(i, key);
			}
		}

	}

	/**
	 * note must be a key id from 24 to 107; otherwise key is null. keyIndex 1 marks a
	 * white key, 2 a black one.
	 */
	public void releaseKey(int note) {
		SoundKeyView key = this.keysById.get(Integer.valueOf(note));
		DebugLogger.log("pressed_up.whiteorblack===========" + key.keyIndex);

		if (key.keyIndex == 1) {
			key.setBackgroundResource(R.drawable.key_white);
			key.setPressed(false);
			View overlay = key.findViewWithTag("alter");
			if (overlay != null)
				key.removeView(overlay);
		}
		if (key.keyIndex == 2) {
			key.setBackgroundResource(R.drawable.key_black);
			key.setPressed(false);
			View overlay = key.findViewWithTag("alter");
			if (overlay != null)
				key.removeView(overlay);
		}

	}

	public void markNoteEnded(SoundKeyView key) {
		if ((activity instanceof WaterfallActivity2)) {
			int noteToSearch = key.getId();

			int i = 0;
			// i is not advanced after a removal, because the next record has shifted into slot i.
			while (i < this.activeNotes.size()) {
				int[] activeNote = this.activeNotes.get(i);
				if (activeNote[6] == noteToSearch) {
					this.activeNotes.remove(i);
					if (this.activeNotes.size() == 0) {
						WaterfallActivity2.updating = true;
					}
					continue;
				}
				i++;
			}
			// Marks only the first note, in row order, whose element 6 equals the key id and whose
			// element 10 is still 0, then returns. WaterfallView draws only notes whose element 4
			// is 4, so setting it to 5 stops this note from being drawn.
			for (int r = 0; r < WaterfallActivity2.activeNoteRows.size(); r++) {
				List<int[]> noteRow = WaterfallActivity2.activeNoteRows.get(r);
				for (int n = 0; n < noteRow.size(); n++) {
					int note[] = noteRow.get(n);

					if ((note[6] != noteToSearch) || (note[10] != 0))
						continue;
					note[10] = 1;
					note[4] = 5;

					return;
				}

			}

		}
	}

	/**
	 * Returns the first black key whose bounds strictly contain the point, so a point exactly on
	 * an edge matches no key.
	 */
	public final SoundKeyView findBlackKey(float x, float y) {

		for (int i = 0; i < blackKeys.size(); i++) {
			SoundKeyView k = blackKeys.get(i);

			if ((k.getLeft() < x) & (x < k.getLeft() + blackKeyWidth) & (k.getTop() < y)
					& (y < k.getTop() + blackKeyHeight)) {
				Log.d("abc", k.getId() + "");
				return k;
			}

		}

		return null;
	}

	/**
	 * The same strict test is used here. Neighbouring white keys touch, so with 100 px keys a
	 * point at x = 100 matches neither.
	 */
	public final SoundKeyView findWhiteKey(float x, float y) {
		for (int i = 0; i < this.whiteKeys.size(); i++) {
			SoundKeyView k = this.whiteKeys.get(i);

			if ((k.getLeft() < x) & (x < k.getLeft() + whiteKeyWidth) & (k.getTop() < y)
					& (y < k.getTop() + whiteKeyHeight))

				return k;
		}
		return null;

	}

	public class TouchHandler implements OnTouchListener {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View view, MotionEvent event) {
			// The action applies to the whole event, but every pointer is visited, so the up and
			// down cases filter which pointers act.
			for (int point = 0; point < event.getPointerCount(); point++) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// only the pointer that went up releases its key
					if (point != event.getActionIndex())
						break;
					Log.d("abc", "MotionEvent.ACTION_POINTER_UP num:" + "point :" + point);

					// The released key is found from where the pointer lifted, not from
					// pressedKeys, and this index's entry stays in pressedKeys.
					SoundKeyView releasedBlack = getBlackKeyAt(PianoKeyboard.this, event.getX(point), event.getY(point));

					if (releasedBlack == null) {
						SoundKeyView releasedWhite = getWhiteKeyAt(PianoKeyboard.this, event.getX(point), event.getY(point));

						if (releasedWhite != null) {

							releasedWhite.setBackgroundResource(R.drawable.key_white);
							releasedWhite.setPressed(false);
							View overlay = releasedWhite.findViewWithTag("alter");
							if (overlay != null)
								releasedWhite.removeView(overlay);
						}
					} else {
						releasedBlack.setBackgroundResource(R.drawable.key_black);
						releasedBlack.setPressed(false);
						View overlay = releasedBlack.findViewWithTag("alter");

						if (overlay != null)
							releasedBlack.removeView(overlay);
					}

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
					// the first pointer is not handled again on a pointer-down event
					if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && point == 0)
						break;

					SoundKeyView touchedBlack = getBlackKeyAt(PianoKeyboard.this, event.getX(point), event.getY(point));

					if (touchedBlack == null) {
						SoundKeyView touchedWhite = getWhiteKeyAt(PianoKeyboard.this, event.getX(point), event.getY(point));

						if (touchedWhite != null) {

							// A key that is already pressed neither replays its sound nor calls
							// markNoteEnded. This keeps keys held by other pointers, which this
							// loop also visits, from sounding again.
							if (!touchedWhite.isPressed()) {
								touchedWhite.setBackgroundResource(R.drawable.key_white_p);

								MyiApplication.playbacks.get(touchedWhite.getId()).play(1);
								// 判断

								markNoteEnded(touchedWhite);

							}
							touchedWhite.setPressed(true);
							pressedKeys.put(point, touchedWhite);
						}
					} else {
						if (!touchedBlack.isPressed()) {
							touchedBlack.setBackgroundResource(R.drawable.key_black_p);
							MyiApplication.playbacks.get(touchedBlack.getId()).play(1);
							// 按下
							markNoteEnded(touchedBlack);
						}
						touchedBlack.setPressed(true);
						pressedKeys.put(point, touchedBlack);
					}

					break;
				case MotionEvent.ACTION_MOVE:

					// Sliding: if the pointer now sits over a different key than the one stored
					// for its index, the old key is released. The new key is pressed and sounded
					// if it was not already; markNoteEnded is not called.
					SoundKeyView black = getBlackKeyAt(PianoKeyboard.this, event.getX(point), event.getY(point));

					if (black == null) {
						SoundKeyView white = getWhiteKeyAt(PianoKeyboard.this, event.getX(point), event.getY(point));

						// A white key is taken on a move only once pressedKeys holds an entry; the
						// black branch below has no such condition.
						if ((white != null) & (pressedKeys.size() > 0)) {
							if (pressedKeys.get(point) != null) {
								if (pressedKeys.get(Integer.valueOf(point)).getId() != white.getId()) {
									if (pressedKeys.get(Integer.valueOf(point)).keyIndex == 1) {
										pressedKeys.get(point).setBackgroundResource(R.drawable.key_white);
										pressedKeys.get(point).setPressed(false);

									} else if (pressedKeys.get(Integer.valueOf(point)).keyIndex == 2) {
										pressedKeys.get(point).setBackgroundResource(R.drawable.key_black);
										pressedKeys.get(point).setPressed(false);

									}
								}
							}
							if (!white.isPressed()) {
								white.setBackgroundResource(R.drawable.key_white_p);
								MyiApplication.playbacks.get(white.getId()).play(1);
							}

							white.setPressed(true);
							pressedKeys.put(point, white);
						}
					} else {
						if ((pressedKeys.size() > 0)
								&& (pressedKeys.get(Integer.valueOf(point)) != null)
								&& (pressedKeys.get(Integer.valueOf(point)).getId() != black.getId())) {
							if (pressedKeys.get(Integer.valueOf(point)).keyIndex == 1) {
								pressedKeys.get(point).setBackgroundResource(R.drawable.key_white);
								pressedKeys.get(point).setPressed(false);

							} else if (pressedKeys.get(Integer.valueOf(point)).keyIndex == 2) {
								pressedKeys.get(point).setBackgroundResource(R.drawable.key_black);
								pressedKeys.get(point).setPressed(false);

							}
						}
						if (!black.isPressed()) {
							black.setBackgroundResource(R.drawable.key_black_p);
							MyiApplication.playbacks.get(black.getId()).play(1);

						}

						black.setPressed(true);
						pressedKeys.put(point, black);
					}

					break;
				default:
					break;
				}

			}

			// Returning true consumes the gesture, so the move and up events that follow a down
			// still reach this listener.
			return true;
		}

	}

}
