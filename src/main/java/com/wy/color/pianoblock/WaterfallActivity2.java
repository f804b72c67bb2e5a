/*
 * Shows falling note blocks above an on-screen piano keyboard, driven by a phrase map passed in
 * the intent extra "serial_melody". onCreate builds the top bar, the waterfall view, the keyboard
 * container and a progress bar, opens a MIDI input on API 23 and later, and prepares gameRunnable.
 * onResume either shows a three-step intro dialog or calls startGame, which posts the runnable to
 * a background HandlerThread. For each time unit that passes, the loop turns the current phrase
 * into a row of note arrays in the static activeNoteRows, and for each pixel step it calls
 * advanceNotes to move every note down by one. The static flags updating and running gate the
 * loop; touches, the back dialog, wait mode and onPause clear updating to pause it.
 */
package com.wy.color.pianoblock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.midi.MidiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.midi.device.ports.MidiConnector;
import app.midi.device.ports.MidiReceiver;
import app.midi.events.MidiEventListener;
import app.midi.events.MidiRuntime;
import app.midi.events.MidiTextListener;
import app.piano.LayoutBounds;
import app.piano.NoteView;
import app.piano.PianoKeyboard;
import app.piano.WaterfallView;
import app.piano.game.ui.dialog.StudyDialog;
import app.ui.keyboard.SoundKeyView;
import app.util.DebugLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements MidiTextListener so that onMidiText can receive incoming note messages; onCreate
 * passes this activity to MidiEventListener, which feeds the MIDI receiver chain.
 */
@SuppressLint("NewApi") public class WaterfallActivity2 extends Activity implements MidiTextListener{

	/**
	 * The three intro images shown in turn by the first-run dialog in onResume; the dialog counter
	 * idx[0] indexes them from 0 to 2.
	 */
	private int keyIcons[] = {R.drawable.two_start,R.drawable.two_start2,R.drawable.two_start3};
	/**
	 * MIDI note numbers drawn as black keys. The array holds Integer rather than int, so
	 * Arrays.asList gives a List<Integer> and contains(key) with an autoboxed int can match; with
	 * int[] the list would hold the array itself and never match.
	 */
	private Integer blackKeyNotes[] = {25, 27, 30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56,  58, 61, 63,
            66, 68, 70, 73, 75, 78, 80, 82, 85,  87, 90, 92, 94, 97, 99,
            102, 104, 106};
    /**
     * MIDI note numbers drawn as white keys, 24 through 107. A phrase note that is in neither
     * array gets no note array when rows are built, so it never falls.
     */
    private Integer whiteKeyNotes[] = {24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50,52,
            53,  55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77,
            79, 81, 83, 84, 86, 88, 89, 91, 93, 95, 96, 98,100, 101, 103, 105,107};
	/**
	 * Volatile because the game thread reads it while the UI thread writes it. While false, the
	 * loop does not advance and sleeps 1 ms per pass; touches, wait mode, the back key, onPause
	 * and buildKeyboard clear it.
	 */
	public static volatile boolean updating = true;//控制全局刷新
	/**
	 * Once false, the while loop in gameRunnable ends for good; it is cleared after the last
	 * phrase leaves the screen or when the player exits.
	 */
	public static volatile boolean running = true;//控制按键显示线程
	/**
	 * Key into melodyMap and LayoutBounds.tempoMap. It starts at LayoutBounds.startIndex and the
	 * loop advances it by one for each new time unit it handles.
	 */
	public static int melodyIndex = 0;//乐句索引
	/** The MIDI device connection (API 23 and later), closed at destroy. */
	private MidiConnector midiConnector;
	/**
	 * Rows of live notes; each row holds the notes spawned in one time unit, as int[11] arrays
	 * laid out as the comment by l_left describes. It is static, so it outlives the activity;
	 * onCreate and the exit button clear it. The game thread changes it only while holding its
	 * lock.
	 */
	public static ArrayList<List<int[]>> activeNoteRows = new ArrayList();//当前显示的所有音符列表,行列都动态变化的集合
	private static List<int[]> activeNotes = Collections.synchronizedList(new ArrayList());
	private ArrayList<NoteView> pressedKeys = new ArrayList();
	private ArrayList<NoteView> releasedKeys = new ArrayList();

	private ProgressBar progressbar;
	private PianoKeyboard keyboardView;
	private FrameLayout rootLayout;//整个活动的总根布局
	private FrameLayout keyboardContainer;// 定义最后一层键盘容器

	private List blackKeys;
	public List whiteKeys;

	/**
	 * Phrase index to note list, read from the intent. Each note is read as [0] key, [1] type
	 * (later used as volume percent), [2] length in time units, [3] hand state.
	 */
	private HashMap<Integer, ArrayList<int[]>> melodyMap;
	private List<List<int[]>> drawnNotes = new ArrayList();

	private Runnable gameRunnable;
	private Handler gameHandler;
	private MyiApplication app;

	private TextView statusText;
	private ImageButton connectionButton;
	private int screenHeight;
	private int keyboardWidth;
	private int spareWidth;

	/**
	 * Pixel length of the note track, from the bottom of the top bar to the top of the keyboard. A
	 * note counts as hit when its step counter reaches this value.
	 */
	private int noteTravel;
	private int trackHeight;
	private int buttonSize;
	public static int keyboardTop;

	/**
	 * Units of the current tempo already handled. It is compared with the freshly computed unit
	 * count so that each phrase is spawned once.
	 */
	long elapsedUnits = 0; //已经消耗的时间单位
	long currentNanos = 0; //当前时间nanos
	long startNanos; //开始时间 nanos
	HashMap waterFources = new HashMap<>();
	/**
	 * Nanoseconds per pixel step: 1,000,000,000 / 5,000,000 gives 200 steps, so notes fall 200 px
	 * per second whatever the tempo.
	 */
	int nanosPerUnit = 5000000; //每个像素点播放的时间

	//	******************************************************
	/**
	 * 将接收的数据值解析然后模拟点击事件
	 * @param text      midi 传过来的音符信号
	 */
	@Override
	public void onMidiText(String text) {

		Log.d("abc" ,"log--------waterfall----text=="+text);

		// A message that does not end in ", 0)" counts as a key press. The second comma-separated
		// field, with spaces removed, is parsed as the note number: for a text such as "(a, 60,
		// 90)" the field " 60" gives 60. A non-numeric field throws NumberFormatException here,
		// and nothing in this method catches it.
		if(!text.contains(", 0)")){//相当于onKeyDown
			final int note =Integer.valueOf(text.split(",")[1].replace(" ", ""));
			// Key views may only be touched on the UI thread, so the lookup and the call are
			// posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SoundKeyView soundKeyView = keyboardView.keysById.get(note); //依照索引获取到对应的按键视图
					keyboardView.markNoteEnded(soundKeyView);
				}
			});
		}else if(text.contains(", 0)")){
			final int note =Integer.valueOf(text.split(",")[1].replace(" ", ""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					keyboardView.releaseKey(note);
				}
			});
		}
	}

	// 根据连接状态显示出来
	public void updateConnectionStatus() {
		DebugLogger.log("smart===========444");
		if(MyiApplication.midiConnected){
			DebugLogger.log("smart===========555");
			if (statusText != null) {
				statusText.setText(" 智能钢琴：已连接");
				DebugLogger.log("smart===========666");
			}

			if (connectionButton != null) {
				connectionButton.setBackgroundResource(R.drawable.studydropblock_connect_succcess);
				DebugLogger.log("smart===========777");
			}

		}

		if(!MyiApplication.midiConnected){
			if (statusText != null) {
				statusText.setText(" 智能钢琴：未连接");
			}

			if (connectionButton != null) {
				connectionButton.setBackgroundResource(R.drawable.studydropblock_connect_failed);
			}

		}
	}


	/**
	 * Replaces the keyboard with a new PianoKeyboard sized keyboardWidth by trackHeight, then
	 * rebinds every live note to the new key positions. It runs from onCreate and from the
	 * hand-mode button. The loop is paused during the swap and set running again at the end,
	 * whatever its state was before.
	 */
	private void buildKeyboard() {
		updating = false;
		if (keyboardView != null) {
			keyboardView = null;
		}
		// The old keyboard is dropped from the container on the next line; only the new instance
		// stays attached.
		keyboardView = new PianoKeyboard(WaterfallActivity2.this,keyboardWidth,trackHeight);
		keyboardContainer.removeAllViews();
		keyboardContainer.addView(keyboardView);


		for (int i = 0; i < activeNoteRows.size(); i++) {
			List<int[]> row = activeNoteRows.get(i);
			for (int j = 0; j < row.size(); j++) {
				final int[] element = row.get(j);

				// Same re-sync as in scrollKeyboard: once the new keyboard has laid out, note
				// edges are taken from the key whose index is in l_key.
				final SoundKeyView keyView = keyboardView.allKeys.get(element[l_key]);
				keyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {

						// Runs after the new keys are laid out; before that, getLeft and getWidth
						// would not yet hold final values.
						int left = keyView.getLeft();
						element[l_left] =keyView.getLeft() ;
						element[l_right] =left + keyView.getWidth() ;
						keyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					}
				});
			}
		}
		updating = true;

	}

// 音符数组：0左边距，1 top，2右边距，3下降步长，5音量系数，6琴键索引，7全局乐句索引，8左右手标记，9键盘底端的动画标记，10控制属性（0时参与击中计算）
	final int l_left = 0;
	/**
	 * Only four slots have names. Slot 1 starts at minus the note length in pixels and slot 3 at
	 * zero, and advanceNotes adds one to both on each step. Slot 3 reaching noteTravel marks the
	 * hit; slot 1 reaching noteTravel+5 marks removal. A 100 px note is therefore hit after
	 * noteTravel steps and removed after noteTravel+105.
	 */
	final int l_right = 2;
	final int l_key = 6;
	final int l_on = 9;
	private float scrollStartX; //开始滚动的x坐标
	private float secondPointerDownX; //第二个触点按下的x坐标
	private float firstTouchX;
	private float secondTouchX;
	/**
	 * Distance between the two pointers when a zoom was last applied; zoomKeyboard measures each
	 * new span against it.
	 */
	private float pinchSpan;//捏合跨度

	/**
	 * Resets the counters and takes the start time, then builds the game loop without posting it;
	 * startGame posts it. startNanos is read here, so everything until the loop first runs already
	 * counts as elapsed time.
	 */
	private void initGameRunnable() {
		currentNanos = 0;
		melodyIndex = 0;
		running = true;
		updating = true;
		startNanos = System.nanoTime(); //系统时间
		int initialCount = LayoutBounds.initialCount;
		melodyIndex = LayoutBounds.startIndex;
		gameRunnable = new Runnable() {
			long elapsedNanos; //与startNanos 的时间差
			long unitsNow; //当前时间单位
			long scaledNow; //当前缓量
			long lastScaled = 0; //上一时间单位
			long tempoNanos = 0; // where the units of the current tempo are counted from
			@Override
			public void run() {
				while (running) {
					if (updating) {
						currentNanos = System.nanoTime(); //当前时间
						elapsedNanos = currentNanos - startNanos; //目前播放时长
						// Counts whole units since the last tempo change. With unitNanos
						// 250,000,000 and 1.1 s elapsed since tempoNanos, the result is 4.
						unitsNow = (elapsedNanos - tempoNanos) / LayoutBounds.unitNanos; //得到当前时间单位数目 1s==1000毫秒==1000000000纳秒
						// Reached only when a new unit boundary has been crossed. If several units
						// passed at once, elapsedUnits jumps to the new count but only one phrase
						// is handled and melodyIndex moves by one.
						if (unitsNow > elapsedUnits) {
							elapsedUnits = unitsNow;

							if (melodyMap.get(melodyIndex) != null) {
								List<int[]> notesToDraw = melodyMap.get(melodyIndex);
								List<int[]> newRow = new ArrayList<int[]>();

								for (int i = 0; i < notesToDraw.size(); i++) {
									int type = notesToDraw.get(i)[1];
									int key = notesToDraw.get(i)[0];
									int state = notesToDraw.get(i)[3];
									// Converts the note length from tempo units into pixel steps.
									// For example, 2 units at 250,000,000 ns make 500,000,000 ns,
									// and divided by 5,000,000 that gives 100 px; the block then
									// starts with its top at -100, above the track.
									long time = notesToDraw.get(i)[l_right] * LayoutBounds.unitNanos; //结束时间戳
									int length = (int) (time / nanosPerUnit); //新构建时候水花出现的起始点，随着时间的逐步增加而越加深入屏幕

									// Note edges are copied from the key's current layout, so a
									// note spawns under its key's present position even after
									// scrolling or zooming.
									SoundKeyView soundKeyView = keyboardView.allKeys.get(key);

									if (blackKeys.contains(key)) {
										int width =soundKeyView.getWidth(); //取得键盘琴键的整体宽度
										int left = soundKeyView.getLeft();
										// Black-key note: slot 4 is 0 when the state is above 2
										// and 4 otherwise, and slot 9 is 2. Slot 10 starts at 0,
										// which lets wait mode react to the note.
										newRow.add(new int[]{left, -length, left + width, 0, state>2?0:4, type, key, melodyIndex, state, 2, 0});

									} else if (whiteKeys.contains(key)) {
										int width =soundKeyView.getWidth(); //取得键盘琴键的整体宽度
										int left = soundKeyView.getLeft();
										// White-key note: the same layout, except slot 4 is 1 when
										// the state is above 2, and slot 9 is 1.
										newRow.add(new int[]{left, -length, left + width, 0, state>2?1:4, type, key, melodyIndex, state, 1, 0});

									}
								}
								//同步出现的水花列表
								synchronized (activeNoteRows) {
									activeNoteRows.add(newRow);
								}

							}
							//跟换速度时
							if (LayoutBounds.tempoMap.get(melodyIndex) != null) {
								// Units of the new length are counted from this phrase's start.
								tempoNanos += elapsedUnits * LayoutBounds.unitNanos;
								// The new unit length is looked up by the phrase just spawned.
								// Resetting elapsedUnits keeps the next comparison in step with
								// the count, which restarts at zero.
								LayoutBounds.unitNanos = LayoutBounds.tempoMap.get(melodyIndex);
								elapsedUnits = 0;
							}

							melodyIndex++;

						}

						// Pixel steps since the start. This count does not depend on tempo, so
						// notes fall at a constant speed. If the loop falls behind by several
						// steps, they collapse into one advanceNotes call.
						scaledNow = elapsedNanos / nanosPerUnit;

						if (scaledNow > lastScaled) { //每次以水花的位移量为时间戳来处理更新
							lastScaled = scaledNow;
							synchronized (activeNoteRows) {
								advanceNotes(); //系统产生的每一个屏幕位移量，都刷新列表
							}
						}

					}else{
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}
	//依块状进行个体消耗，然后完事依类型进行视图元素的操作
	private synchronized void advanceNotes() { //添加到activeNoteRows的位移，会跟着循环
		for (int i = 0; i < activeNoteRows.size(); i++) {
			final List<int[]> rowNotes = activeNoteRows.get(i);//每次取得的音符清单

			for (int r = 0; r < rowNotes.size(); r++) {
				final int[] note = rowNotes.get(r);
				note[1]++;
				note[3]++;

				// The counter rises by one per step, so this equality holds on exactly one step
				// for each note. The posted callback runs later on the UI thread and uses the note
				// and row as they are then.
				if (note[3] == noteTravel) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The key sound plays only when both hint and sound flags are on; the
							// volume is slot 5 divided by 100, so 80 gives 0.8.
							if (MyiApplication.showKeyHints && MyiApplication.noteSoundsOn)
								setNoteVolume(note[l_key], note[5] / 100f);
							// In wait mode the loop is paused and the awaited notes go into
							// keyboardView.activeNotes; this class sets nothing to resume the
							// loop.
							if (MyiApplication.waitForKeys) { //混合
								if (MyiApplication.handType.equals("two") && note[10] == 0) {
									updating = false;
									keyboardView.activeNotes.clear();
									// In "two" mode every note of the row is awaited.
									keyboardView.activeNotes.addAll(rowNotes);
								}

								// Right-hand mode acts only when the hit note itself has state 2,
								// then collects every state-2 note of its row. All notes of a row
								// hit on the same step, so clear() keeps repeated triggers from
								// the same row from adding duplicates.
								if (MyiApplication.handType.equals("right") &note[8] == 2 && note[10] == 0) { //右手
									updating = false;
									keyboardView.activeNotes.clear();
									for (int j = 0; j < rowNotes.size(); j++) {
										int[] n = rowNotes.get(j);
										if (n[8] == 2) {
											keyboardView.activeNotes.add(n); //右手
											Log.d("add", "add   right ======" + n[l_key]);
										}
									}
								}
								// Left-hand mode works the same way, but takes notes whose state
								// is above 2.
								if (MyiApplication.handType.equals("left") &note[8] > 2 && note[10] == 0) { //左手
									updating = false;
									keyboardView.activeNotes.clear();
									for (int j = 0; j < rowNotes.size(); j++) {
										int[] n = rowNotes.get(j);
										if (n[8] > 2)
											keyboardView.activeNotes.add(n); //左手
									}
								}
							}

						}
					});

				}



				//音符超出画面
				if (note[1] >= noteTravel+5 ) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Slot 7 holds the phrase index the note was spawned in. When a note
							// of phrase totalSteps leaves the track, the loop is stopped, its
							// pending post removed, and the activity finishes with result 1.
							if (note[7] == LayoutBounds.totalSteps) { //最后一个乐句时结束
								running = false;
								updating = false;
								gameHandler.removeCallbacks(gameRunnable);
								gameRunnable = null;
								setResult(1);
								finish();
							}


							// l_on was set when the row was built: 1 for white keys and 2 for
							// black keys. It chooses the background restored when key hints show.
							if (note[l_on] == 1) {
								if(MyiApplication.showKeyHints){
									keyboardView.allKeys.get(note[l_key]).setBackgroundResource(R.drawable.ps);
								}
							} else if (note[l_on] == 2) {
								if(MyiApplication.showKeyHints){
									keyboardView.allKeys.get(note[l_key]).setBackgroundResource(R.drawable.nition_kongboda2);
								}
							}
						}
					});
					// int[] uses identity equality, so remove(Object) takes out this exact note
					// array. A row is then removed as soon as it becomes empty.
					rowNotes.remove(note); //击中后删除该音符，行列动态
					r--;
					if (rowNotes.size() == 0) { //最后，整行删除
						activeNoteRows.remove(rowNotes);
						i--;
					}
				}


			}

		}

	}

	//滑动可移动琴键
	private void scrollKeyboard(float startX, float currX) {
		final float keysMoveX =currX - startX; //总体画面的移动量
		if(Math.abs(keysMoveX)>8 ){

				HashMap<Integer, SoundKeyView> allKeys = keyboardView.allKeys;
				for (int i = 24; i < 108; i++) {

					SoundKeyView soundKeyView = allKeys.get(i);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) soundKeyView.getLayoutParams();
					int newLeft = (int) (soundKeyView.getLeft()+keysMoveX);
					lp.leftMargin = newLeft;
					soundKeyView.setLayoutParams(lp);

				}
				synchronized (activeNoteRows) {
					for (int i = 0; i < activeNoteRows.size(); i++) {
						List<int[]> row = activeNoteRows.get(i);
						for (int j = 0; j < row.size(); j++) {
							final int[] element = row.get(j);

							final SoundKeyView keyView = keyboardView.allKeys.get(element[l_key]);
							// Each live note gets a listener that copies its key's left and right
							// edges after the next layout pass, so falling notes follow the moved
							// keys; the listener then removes itself.
							keyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onGlobalLayout() {

			        				element[l_left] =keyView.getLeft() ;
			        				element[l_right] =element[l_left] + keyView.getWidth() ;
			        				keyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

								}
							});
						}
					}
				}

			// The next drag is measured from here, so each shift only applies the distance moved
			// since the last one.
			scrollStartX = currX; //滑动中
		}

	}

	//捏合可缩放
	private void zoomKeyboard(float firstX, float secondX) {
		// The change in span is divided by 10 and cut to an int, so a zoom applies only when the
		// span has changed by at least 90 px. From 200 to 300 px gives 10, and each white key
		// grows by 10 px.
		float span = Math.abs(secondX - firstX);
		int spanDeltaX = (int) ((span - pinchSpan) / 10);
		if(spanDeltaX >8 || spanDeltaX <-8){
				HashMap<Integer, SoundKeyView> allKeys = keyboardView.allKeys;
				int moveLeft = 0;
				for (int i = 24; i < 108; i++) {
					SoundKeyView soundKeyView = allKeys.get(i); 

					// White keys are placed again from left to right: key 24 keeps its margin, and
					// each later white key starts where the previous one ends.
					if(soundKeyView.keyIndex==1){
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) soundKeyView.getLayoutParams();
						if(i!=24){
							lp.leftMargin = moveLeft;
						}
						lp.width = lp.width + spanDeltaX;
						soundKeyView.setLayoutParams(lp);
						moveLeft = lp.leftMargin + lp.width;
				}




					// A black key is placed from the note just below it, which is a white key for
					// every entry in blackKeyNotes: it starts two thirds of the way across that
					// key and has two thirds of its width. A 60 px white key gives a 40 px black
					// key at left + 40.
					if(soundKeyView.keyIndex==2){
						FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) allKeys.get(i-1).getLayoutParams();
						int whiteLeft = lp2.leftMargin;
						int blackWidth = lp2.width*2/3;
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) soundKeyView.getLayoutParams();
						lp.leftMargin = whiteLeft+blackWidth;
                          lp.width = blackWidth;
						soundKeyView.setLayoutParams(lp);
					}

				} 
				// The baseline moves only when a zoom was applied, so small changes add up until
				// they cross the threshold.
				pinchSpan = span;

		}

	}

	/**
	 * Plays the key sound from MyiApplication.playbacks at the given volume, from 0 to 1 when the
	 * percent in slot 5 is within 0 to 100.
	 */
	private void setNoteVolume(int note, float volume ){
		MyiApplication.playbacks.get(note).play(volume);


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("TAG", "onConfigurationChanged: ");
	}

	/**
	 * Layout values (buttonSize, trackHeight, keyboardTop, noteTravel) must be set before
	 * buildKeyboard runs, and the melody is read last. The empty catch at the end ignores any
	 * failure there, including missing extras, and leaves gameRunnable unset.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

			DisplayMetrics metrics;
		int SDK_INT = Build.VERSION.SDK_INT;
		super.onCreate(savedInstanceState);


        app =(MyiApplication) getApplication();
		//初始化参数，判断是否已经请求过权限
		if (!app.isPermissionGranted()) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			((MyiApplication)getApplication()).resetActivities();
			((MyiApplication)getApplication()).getActivities().add(WaterfallActivity2.this);
		}
//连接midi
		if (SDK_INT >= Build.VERSION_CODES.M) {
			try{
				//6.0以上版本
				MidiManager midiManager = (MidiManager)getSystemService(Context.MIDI_SERVICE);
				MidiEventListener messageSink = new MidiEventListener(this);
				MidiReceiver callback = new MidiReceiver(messageSink);
				midiConnector = new MidiConnector(midiManager, WaterfallActivity2.this);
				midiConnector.open().connect(callback);
				MidiRuntime.init(WaterfallActivity2.this);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if (SDK_INT < Build.VERSION_CODES.M) {
			String no = MyiApplication.preferences.getString("nosupport", "no");
		}

		// Each new screen starts in right-hand mode, which matches the first image of the
		// hand-mode button.
		MyiApplication.handType = "right";
//		获取分辨率密度参数

		metrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);


		app = (MyiApplication) this.getApplication();

		screenHeight = metrics.heightPixels;

		// The usable width is the screen width minus MyiApplication.fontSize; the root, the
		// waterfall and the keyboard all use it.
		this.keyboardWidth = metrics.widthPixels-MyiApplication.fontSize; //根设定宽度
        this.rootLayout = new FrameLayout(this);

		FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(keyboardWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setBackgroundResource(R.drawable.wy);
		setContentView(rootLayout);

		rootLayout.setClickable(true); //否则简单的onkey触发不了
		KeyTouchListener keylistener = new KeyTouchListener();
		rootLayout.setOnTouchListener(keylistener);


		// The top bar height scales 80 px for a 1080 px screen; a 720 px screen gives 80 * 720 /
		// 1080 = 53.
		buttonSize = 80*screenHeight/1080;

		final RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.BLACK);

		final ImageView modeButton = new ImageView(this);
		if(MyiApplication.noteSoundsOn)
			modeButton.setBackgroundResource(R.drawable.gglogo);
		else
			modeButton.setBackgroundResource(R.drawable.ngglogo);
		RelativeLayout.LayoutParams modeButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		modeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		modeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rl.addView(modeButton, modeButtonParams);
		// Toggles MyiApplication.noteSoundsOn; the hit callback in advanceNotes checks it before
		// it plays a note sound.
		modeButton.setOnClickListener(new View.OnClickListener() { //切换开关
			@Override
			public void onClick(View v) {
				if(MyiApplication.noteSoundsOn){
					MyiApplication.noteSoundsOn = false;
					modeButton.setBackgroundResource(R.drawable.ngglogo);
				}else{
					MyiApplication.noteSoundsOn = true;
					modeButton.setBackgroundResource(R.drawable.gglogo);
				}


			}
		});

			LayoutBounds.shortSide=Math.min(LayoutBounds.baseWidth, LayoutBounds.altWidth);
	        LayoutBounds.longSide=Math.max(LayoutBounds.baseHeight, LayoutBounds.altHeight);

			LinearLayout llLearnBar = new LinearLayout(this);
			llLearnBar.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llLearnBar.setLayoutParams(lp1);

			llLearnBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

		statusText = new TextView(this);
		statusText.setGravity(Gravity.LEFT);
		statusText.setTextColor(Color.WHITE);

		statusText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llLearnBar.addView(statusText);
		connectionButton = new ImageButton(this);
		connectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		if(MyiApplication.midiConnected){
			statusText.setText(" 智能钢琴：已连接");
			connectionButton.setBackgroundResource(R.drawable.studydropblock_connect_succcess);
		}

		if(!MyiApplication.midiConnected){
			statusText.setText(" 智能钢琴：未连接");
			connectionButton.setBackgroundResource(R.drawable.studydropblock_connect_failed);
		}

		llLearnBar.addView(connectionButton);


		// The hand-mode button is created hidden. Its click handler cycles right, left, two and
		// back to right, then rebuilds the keyboard.
		final ImageView imgLearnState = new ImageView(this);
		imgLearnState.setVisibility(View.GONE);

		if (MyiApplication.handType.equals("right")) {
			imgLearnState.setBackgroundResource(R.drawable.two_choice_right);
			int baseWidth = LayoutBounds.baseWidth;
			int baseHeight = LayoutBounds.baseHeight;
		}


		llLearnBar.addView(imgLearnState);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, buttonSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rl.addView(llLearnBar, lp);
		imgLearnState.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				if (MyiApplication.handType.equals("right")) {

					MyiApplication.handType = "left";
					imgLearnState.setBackgroundResource(R.drawable.two_choice_left);


				} else if (MyiApplication.handType.equals("left")) {

					MyiApplication.handType = "two";
					imgLearnState.setBackgroundResource(R.drawable.two_choice_two);


				} else if (MyiApplication.handType.equals("two")) {
					MyiApplication.handType = "right";
					imgLearnState.setBackgroundResource(R.drawable.two_choice_right);

				}

				buildKeyboard();
			}

		});

		/////////////////////////
		FrameLayout.LayoutParams rlLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, buttonSize);
		rlLp.gravity = Gravity.TOP | Gravity.LEFT;
		rlLp.leftMargin = 0;
		rlLp.topMargin = 0; // 设定键盘相对屏幕左上角距离

		rootLayout.addView(rl, rlLp);

        this.blackKeys = Arrays.asList(blackKeyNotes);
        this.whiteKeys = Arrays.asList(whiteKeyNotes);

		// The keyboard takes 30% of the height. On a 1080 px screen: trackHeight 324, keyboardTop
		// 751, buttonSize 80, noteTravel 671, so a note reaches the keys after about 3.4 s at 200
		// px per second.
		this.trackHeight = screenHeight*3/10;
		keyboardTop =  screenHeight-trackHeight-5; //主布局高度
		this.noteTravel =keyboardTop-buttonSize; //音符轨道长度


		final WaterfallView waterfallView = new WaterfallView(this);

		FrameLayout.LayoutParams waterfallParams = new FrameLayout.LayoutParams(keyboardWidth, noteTravel);
		waterfallParams.gravity = Gravity.TOP | Gravity.LEFT;
		waterfallParams.leftMargin = 0;
		waterfallParams.topMargin = buttonSize;//距离上一布局高度
		rootLayout.addView(waterfallView, waterfallParams);

		keyboardContainer = new FrameLayout(this); //定义键盘容器
		keyboardContainer.setBackgroundColor(Color.BLACK);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, trackHeight);
		params2.gravity = Gravity.TOP | Gravity.LEFT;
		params2.leftMargin = 0;
		params2.topMargin = keyboardTop;
		rootLayout.addView(keyboardContainer, params2);

		// keyboardContainer, keyboardWidth and trackHeight must already be set here;
		// activeNoteRows is cleared only later, when the melody is read.
		buildKeyboard();

		progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setMax(LayoutBounds.totalSteps);
		progressbar.setProgress(0);
		Drawable drawable = MyiApplication.backgroundDrawable;
		progressbar.setProgressDrawable(drawable); // 设置进度条样式
		FrameLayout.LayoutParams barpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 6);
		barpParams.gravity = Gravity.TOP | Gravity.LEFT;
		barpParams.leftMargin = 0;
		barpParams.topMargin = keyboardTop; //距离上一布局高度
		rootLayout.addView(progressbar, barpParams);


		// With no "serial_melody" extra, the screen finishes at once with result 1; otherwise
		// stale rows from an earlier run are cleared before the loop is built.
		try{
			Bundle extras = getIntent().getExtras();
			Serializable serializable = extras.getSerializable("serial_melody");

			if(serializable!=null){
				activeNoteRows.clear();
				melodyMap =   (HashMap<Integer, ArrayList<int[]>>) serializable;
				initGameRunnable();

			}else{
				activeNoteRows.clear();
				setResult(1);
				finish();
			}
		}catch(Exception e){
		}





	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pauses the loop and opens a dialog that can't be cancelled; its two buttons either
		// resume or leave.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			updating = false;
			final Dialog dialog = new Dialog(this,R.style.mdialog2);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.mystyle);
			dialog.setCancelable(false);
			window.setContentView(R.layout.alertexit);
			dialog.setCanceledOnTouchOutside(false);

			Button okButton = (Button) window.findViewById(R.id.buttonok);
			okButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The first press normally dismisses the dialog and resumes the loop. If
					// updating was turned back on while the dialog was open, the press only pauses
					// again and the dialog stays.
					if(!updating){
						dialog.dismiss();
						updating = true;
					}else{
						updating = false;
					}
				}});
			Button exitButton = (Button) window.findViewById(R.id.buttonexit);
			exitButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					updating = false;
					activeNoteRows.clear();
					running = false;
					// removeCallbacks only drops a post that has not run yet; a loop that is
					// already running stops because running is false.
					gameHandler.removeCallbacks(gameRunnable);
					gameRunnable = null;
					rootLayout.removeAllViews();
					setResult(1);
					WaterfallActivity2.this.onBackPressed();;//弹出方式
					finish();
					Runtime.getRuntime().gc();

				}});
			dialog.show();
			// The dialog takes the back key, so its release does not finish the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Only pauses the loop; the game thread keeps spinning with 1 ms sleeps until updating is set
	 * again, as onResume does through startGame.
	 */
	@Override
	public void onPause() {
		super.onPause();
		updating = false;
	}

	/**
	 * Releases the MIDI device connection opened in onCreate.
	 */
	@Override
	public void onDestroy() {
		if (midiConnector != null) {
			midiConnector.close();
		}
		super.onDestroy();
	}

	/**
	 * Runs on every resume: it refreshes the connection status and either shows the first-run
	 * intro or resumes the game. The intro shows three images; the third press of Next stores the
	 * never-alert flag, then starts the game.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("TAG", "onResume: ");
		updateConnectionStatus();
		releasedKeys.clear();
		//        加入第一次学练悬浮提示框
		pressedKeys.clear();
		SharedPreferences lastPlayPrefs = MyiApplication.preferences;
		boolean neverAlert = lastPlayPrefs.getBoolean("neveralert_studydropblock", false);
		if(!neverAlert){
			final StudyDialog studyDialog = new StudyDialog(this);
			studyDialog.show();
			final Button bt_next =  (Button) studyDialog.findViewById(R.id.bt_next);
			final int idx[] = {0};
			final ImageView iv_icon = (ImageView) studyDialog.findViewById(R.id.iv_icon);
			final Button bt_start = (Button) studyDialog.findViewById(R.id.bt_start);
			bt_start.setVisibility(View.GONE);

			iv_icon.setBackgroundResource(keyIcons[idx[0]]);
			//        确定按钮
			bt_next.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(idx[0] ==2){
						MyiApplication.editor.putBoolean("neveralert_studydropblock", true);
						MyiApplication.editor.commit();
						// startGame is called twice here; the second call finds gameHandler set
						// and only sets updating again.
						startGame();
						studyDialog.cancel();
						startGame();
					}else{
						idx[0]++;
						if(idx[0] ==2){
							bt_next.setText("开始");
						}
						
					
						if(idx[0] <3)
							iv_icon.setBackgroundResource(keyIcons[idx[0]]);
					}

				}	});    }else{
			startGame();
		}
	}

	/**
	 * The game thread is created on the first call only, and the loop starts 2 s later. Later
	 * calls just resume the loop. The loop occupies the thread until running is false.
	 */
	private void startGame(){
		updating = true;
		if(gameHandler == null ){
			HandlerThread gameThread = new HandlerThread("gameHandlerThread");
			gameThread.start();
			gameHandler = new Handler(gameThread.getLooper());
			gameHandler.postDelayed(gameRunnable, 2000);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 300 ms after the window gains focus, hardware acceleration is turned on and the window
		// goes immersive fullscreen, hiding the status and navigation bars again after each focus
		// change.
		if (hasFocus) {
			//间隔一定时间隐藏
			new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

					getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); //硬件加速
					getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //隐藏导航栏和状态栏
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//


				}
			}, 300);
		}
	}


	/**
	 * 键盘滑动事件，采用内部类
	 */
	private class KeyTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int pointerCount = event.getPointerCount();//多点触摸
			for (int i = 0; i < pointerCount; i++) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						updating = false;
						scrollStartX = event.getX(i);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// The pinch baseline is the distance from where the first pointer went
						// down to pointer index 1.
						if (i == 1) {
							secondPointerDownX = event.getX(i);
							pinchSpan = Math.abs(scrollStartX - secondPointerDownX);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						updating = false;
						if (i == 0) {
							firstTouchX = event.getX(i);
						} else if (i == 1) {
							secondTouchX = event.getX(i);
						}
						if (pointerCount == 1) {
							scrollKeyboard(scrollStartX, firstTouchX);
						}
						if (pointerCount > 1) {
							zoomKeyboard(firstTouchX, secondTouchX);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						updating = true;
						break;

				}
			}
			// Consuming every event keeps the move and up events of the gesture coming to this
			// listener.
			return true;

		}

	}
}
