/*
 * Runs a falling-tiles piano game. onCreate sizes everything from the screen and stacks three
 * layers: drifting circles at the back, a transparent tile layer that takes every touch, and a
 * score label on top. It then turns the serialized melody from the intent into a column of seven
 * tiles. The first press on the bottom tile calls drop_start, which stamps begintime and starts a
 * GameThread; that thread turns elapsed nanoseconds into step counts and posts UI runnables that
 * move circles and tiles, refill the column through add_tile and drop tiles below the screen.
 * Touches go through actionDOWN and actionUP, which hit-test tiles, play each tile's sound
 * entries, grow a bar for held long tiles and update the score. Clearing timer_looper ends the
 * thread, while clearing is_running only freezes it, which is how the back-key pause works.
 */
package com.wy.color.pianoblock;

import app.util.DebugLogger;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class ActivityTilesDrop extends Activity {
	/**
	 * These static counters outlive each screen; drop_start and both pause-dialog buttons zero
	 * several of them.
	 */
	public static int sounback_c;
	/**
	 * Index of the melody entry that the next add_tile call turns into a tile; add_tile advances
	 * it and wraps it to 0 past the last entry, so the song repeats. onCreate zeroes it.
	 */
	public static int sounbackadd_c;
	public static int start_c;
	public static int startadd_c;

	private List<MyFrameLayout> piano_key_list = Collections
			.synchronizedList(new ArrayList<MyFrameLayout>());
	private List<MyFrameLayout> piano_add_animation_list = Collections
			.synchronizedList(new ArrayList<MyFrameLayout>());// 添加过的，保存起来，用于动画元素的特效掉正的停止与延续
	private List<Backsound_block> backmelody_list = Collections
			.synchronizedList(new ArrayList<Backsound_block>());

	/**
	 * One entry per tile, in song order; each entry is a list of int arrays, the first of which
	 * sets the tile's length and all of which soundtiles plays.
	 */
	List<ArrayList<int[]>> melody;
	HashMap<Integer, ArrayList<int[]>> backmelody;
	int melodysize;
	private ArrayList<MyFrameLayout> bottom_key_list = new ArrayList<MyFrameLayout>();
	private ArrayList<Bitmap> recory_bitmap = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> drop_bitmapsl = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> drop_bitmapsr = new ArrayList<Bitmap>();

	private boolean[] havePlayed = new boolean[22];// 判断是否已经敲开该琴键
	private boolean can_addtile = true;
	private int note_front;// 音符和线之间的间距
	// volatile: the GameThread reads both in a busy loop and must see the UI thread's changes
	private volatile boolean is_running = false;
	private int switch_last;
	/**
	 * While true the GameThread keeps looping; showgameover, the exit button and onDestroy clear
	 * it, and only drop_start raises it and starts a thread.
	 */
	private volatile boolean timer_looper = false;
	int note_length;
	private int musical_note_melodic_counter = 0;
	private int note_space = 300;
	private long animation_time = 800;
	int score_perfact;
	private int[] pressedkey;

	AnimationDrawable anim;
	int animation_end_position;
	private int[] drawable_star_big = new int[] { R.drawable.start3, R.drawable.start4 };
	int[] drawable_fallingstars = new int[] { R.drawable.falling_star1, R.drawable.falling_star2,
			R.drawable.falling_star3, R.drawable.falling_star4, R.drawable.falling_star5 };
	private boolean is_shautdown = false;
	Vibrator vibrator;
	int default_tileWidth;
	int default_tileHeight;

	Handler handler_show_inmob;
	private MyiApplication application;
	String songname;
	private String table;
	private int id;

	int perfact;

	private Random random;
	private int screen_width;
	private int screen_width_half;
	private int screen_height;
	private int screen_height_half;
	private int pressed_block_up;
	private int pressed_block_down;
	private int block_width;
	private double block_height;
	private int bottom_key_height;
	private int mini_tileslength;// 最小块，用于比较得出比例
	private Handler move_handler;
	private int over_line;
	private boolean lock;// 是否加锁
	float score_animation_translate;
	String[] yuepu_string_melodic;
	String[] yuepu_string_backed;
	private String name;
	private int speed_width;
	private int speed_height;
	int lifesize;
	private int bpm;

	int lifeview_left;
	int lifeview_top;
	int falling_star_height, falling_star_width;
	private int score;// 分数
	private int progress_max;
	private int in_database_data;// 数据库里面的数据
	long past_sqe_num;// 上一次序列的数据

	private FrameLayout freamlayout;
	private FrameLayout circularlayout;

	private FrameLayout tileslayout;
	private boolean is_end;

	TextView score_view;
	Animation scale_note_Animation;

	private List<MyFrameLayout> speedlist = new ArrayList<MyFrameLayout>();
	List<MyFrameLayout> over = new ArrayList<MyFrameLayout>();
	List<MyFrameLayout> starview = new ArrayList<MyFrameLayout>();
	boolean is_levelup = false;
	boolean is_hightset = false;
	/**
	 * Falling tiles in the order they were added, so the last one is the highest on screen and
	 * add_tile stacks each new tile right above it. get_pressedTile, add_tile and the move step
	 * all hold this list's lock while using it.
	 */
	private List<MyFrameLayout> tileviewList = Collections
			.synchronizedList(new ArrayList<MyFrameLayout>());
	int speedInterval = 750000;

	/**
	 * Stores the result counters and the score under fixed keys in the saved-state bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("is_congorover", is_congorover);
		outState.putInt("score", score);
		outState.putInt("upgold_num", upgold_num);
		outState.putInt("gold_num", gold_num);
		outState.putInt("star_num", star_num);

	}

	/**
	 * Builds the whole screen before any play: screen metrics come first because every size below
	 * derives from them, then the view layers in drawing order, then the intent data and the
	 * opening tiles. Nothing moves until the first tile is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sounbackadd_c = 0; // each new screen plays the song from its start
		application = (MyiApplication) getApplication();
		// Without the permission, the launcher activity is started again with CLEAR_TOP and the
		// app's activity list is reset to hold only this one; the setup below still runs.
		if (!application.isPermissionGranted()) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			MyiApplication myapp = (MyiApplication) getApplication();
			myapp.resetActivities();
			myapp.getActivities().add(this);
		}
		// 一个全局范围的音量管理器,在按下音量建的时候可以对声音音量管理
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Window features and flags are set before setContentView, because requestWindowFeature
		// must come before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 记录屏幕尺寸，初始化长度
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Every size scales with screen height: at 1080 px, block_height is 72, a falling star is
		// 264 by 42, and score_animation_translate is 300.
		screen_height = dm.heightPixels;
		falling_star_width = (int) (0.24444444477558136 * screen_height);
		falling_star_height = (int) (0.03888889029622078 * screen_height);
		block_height = 0.06666667014360428 * screen_height;
		score_animation_translate = 300 * screen_height / 1080;

		screen_height_half = dm.heightPixels / 2;
		screen_width = dm.widthPixels;
		screen_width_half = screen_width / 2;
		// Seven blocks span the width. pressed_block_up and pressed_block_down sit one and two
		// block heights below mid-screen, which is 612 and 684 at 1080 px, leaving a
		// bottom_key_height of 396.
		block_width = screen_width / 7;
		pressed_block_up = (int) (screen_height_half + block_height);
		pressed_block_down = (int) (pressed_block_up + block_height);
		bottom_key_height = screen_height - pressed_block_down;
		over_line = (int) (screen_height - block_height);

		havePlayed = new boolean[21];
		// At 1080 px high the speed marks are 13 by 34 px and lifesize is 48.
		speed_width=13*screen_height/1080;
		speed_height=34*screen_height/1080;
		lifesize=120*screen_height*2/5400;
		
		// 计算各个变量的关系
		default_tileWidth = screen_width / 4;
		// A quarter of the width per tile gives four lanes, and a quarter of the height is the
		// shortest a tile can be.
		default_tileHeight = screen_height / 4;

		for (int i = 0; i < havePlayed.length; i++) {

			havePlayed[i] = false;
		}
		pressedkey = new int[10];
		for (int i = 0; i < pressedkey.length; i++) {
			pressedkey[i] = -1;
		}

		random = new Random();

		score_perfact = note_length * 4;
		// 以纳秒计的单步下落间隔
		tempUImovedown_step = wholetime * 1000 * 1000 / screen_height * 2;
		freamlayout = new FrameLayout(this);

		freamlayout.setBackgroundResource(R.drawable.tilesgamebg);
		FrameLayout.LayoutParams fpm = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		freamlayout.setLayoutParams(fpm);
		setContentView(freamlayout);

		// The circle layer is added first, so the tiles and the score draw over it.
		circularlayout = new FrameLayout(this);
		circularlayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.leftMargin = 0;
		lp.topMargin = 0;
		freamlayout.addView(circularlayout, lp);
		
		int[] drawcircular = new int[] { R.drawable.circularshape_0,
				R.drawable.circularshape_1, R.drawable.circularshape_2,
				R.drawable.circularshape_3,R.drawable.circularshape_10,R.drawable.circularshape_11
				};
		int circular_count = 3;
		for (int i = 0; i < circular_count; i++) {
			// Each circle is a square of 100 to 199 px with one of the six shapes, placed anywhere
			// on screen; the GameThread later drifts them upward.
			int extra_size = random.nextInt(100);
			FrameLayout circularlayoutchid = new FrameLayout(this);
			int shape_index = random.nextInt(6);

			circularlayoutchid.setBackgroundResource(drawcircular[shape_index]);

			FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(extra_size + 100,
					extra_size + 100);
			mfp.gravity = Gravity.TOP | Gravity.LEFT;
			mfp.leftMargin = random.nextInt(screen_width);
			mfp.topMargin = random.nextInt(screen_height);
			circularlayout.addView(circularlayoutchid, mfp);
			circularList.add(circularlayoutchid);

		}

		// The tile layer fills the screen and its listener returns true, so it receives every
		// press and release that the tiles themselves leave unconsumed.
		tileslayout = new FrameLayout(this);
		tileslayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		tlp.gravity = Gravity.TOP | Gravity.LEFT;
		tlp.leftMargin = 0;
		tlp.topMargin = 0;
		tileslayout.setOnTouchListener(new tileslayoutOnTouchLisner());
		freamlayout.addView(tileslayout, tlp);

		score_view = new TextView(this);
		score_view.setGravity(Gravity.CENTER);
		score_view.setTypeface(MyiApplication.typeface);
		score_view.setTextColor(Color.RED);
		score_view.setTextSize(25);
		FrameLayout.LayoutParams fcp = new FrameLayout.LayoutParams(block_width,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fcp.gravity = Gravity.TOP | Gravity.LEFT;
		// Centered: the left edge sits half a block left of mid-screen, and the width is one
		// block.
		fcp.leftMargin = screen_width / 2 - block_width / 2;
		fcp.topMargin = 5;
		freamlayout.addView(score_view, fcp);

		// Pulses the score label to 120% about its center for 300 ms; changescore replays it on
		// each gain.
		scale_note_Animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, // 参考对象类型：相对自己大小
				0.5f, // 相对x坐标50%(缩放中心通过pivotXType与pivotXValue计算)
				Animation.RELATIVE_TO_SELF, // pivotYType
				0.5f); // pivotYValue
		scale_note_Animation.setDuration(300);

		DebugLogger.log("add-----------tileslayout");
		// 加载各种数据
		Intent intent = getIntent();
		name = intent.getStringExtra("egname");
		note_space = intent.getIntExtra("note_space_time", 500);
		id = intent.getIntExtra("_id", 0);
		bpm = intent.getIntExtra("bpm", 0);
		mini_tileslength = intent.getIntExtra("mini_tileslength", 0);
		in_database_data = intent.getIntExtra("score", 0);

		if (in_database_data == 0) {
			MyiApplication.gold_full = 10;
		} else {
			MyiApplication.gold_full = 5;
		}

		lock = intent.getBooleanExtra("lock", false);
		is_end = intent.getBooleanExtra("is_end", false);
		switch_last = intent.getIntExtra("switch_last", 0);
		note_front = intent.getIntExtra("note_front", 0);
		score_perfact = note_length * 4;

		// An exception anywhere in this block, including during the tile fill, ends onCreate
		// quietly, keeping the views already built.
		try {
			Bundle bundle = getIntent().getExtras();

			Serializable serial_backmelody = bundle.getSerializable("serial_back_melody");
			Serializable serial_melody = bundle.getSerializable("serial_melody");
			bundle.getSerializable("sequence_speed");
			songname = (String) bundle.getSerializable("name");
			table = (String) bundle.getSerializable("table");
			if (serial_melody != null && serial_backmelody != null) {
				melody = (List<ArrayList<int[]>>) serial_melody;
				melodysize = melody.size();
				rulor = 0;
				rulor=Tagee.max_melodysqe/36;
				// Twenty speed marks form a row that ends at the score label's left edge: mark i
				// starts (20 - i) mark widths to the left of the label, so mark 19 touches it. The
				// marks are hidden when Tagee.can_speed is set.
				for (int i=0;i<20;i++) {
					MyFrameLayout mcv = new MyFrameLayout(this);
					if (Tagee.can_speed) {
						mcv.setVisibility(View.GONE);
					}
					set_background(mcv, MyiApplication.speeds.get(i));
					FrameLayout.LayoutParams paramsa = new FrameLayout.LayoutParams(
							speed_width, speed_height);
					
					paramsa.gravity = Gravity.TOP | Gravity.LEFT;
					paramsa.leftMargin = ((FrameLayout.LayoutParams) score_view
							.getLayoutParams()).leftMargin-(20 - i) * speed_width;
					paramsa.topMargin = 0;
					freamlayout.addView(mcv, paramsa);
					speedlist.add(mcv);
				}

				backmelody = (HashMap<Integer, ArrayList<int[]>>) serial_backmelody;

				DebugLogger.log("start   while--------");
				// Each successful add_tile raises add_counter, so the loop stops after seven
				// tiles. On the UI thread, runOnUiThread adds each tile at once, so the next call
				// sees it and stacks above it.
				while (add_tile() < 7) {

				}
				
				// The drop starts on the first press of the bottom tile (the layer's tap then marks
				// it pressed, so a second press starts nothing). Returning false leaves the press
				// unconsumed.
				tileviewList.get(0).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN && ((MyFrameLayout) v).is_pressed==0){
							drop_start();
						}
						return false;
					}
				});
			} else {
				// Without both melodies there is nothing to play, so the screen closes.
				finish();
				return;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Every GameThread step count is measured from begintime, so the moves start fresh from this
	 * moment. The flags are reset and both loop flags raised before the thread starts, so its
	 * first check passes.
	 */
	private void drop_start() {
		is_begindrop = false;
		is_backsounbegin = false;
		endtime = 0;
		start_c = 0;
		sounback_c = 0;
		timer_looper = true;
		is_running = true;
		begintime = System.nanoTime();
		new GameThread().start();
	}

	/**
	 * Adds at most one tile per call, and only while fewer than seven are listed. The height
	 * multiplier is the first sound entry's third value divided by mini_tileslength in int math,
	 * clamped to between one and three base heights: 250 over 100 gives 2, a tile half the screen
	 * tall. Returns the total number of tiles ever added, not the list size.
	 */
	private int add_tile() {
		if (sounbackadd_c > melody.size() - 1) {
			sounbackadd_c = 0;
			move_step_px++;
		}
		//判断是否需要补充
		synchronized (tileviewList) {
		if(tileviewList.size()<7){
			// A null entry adds nothing and leaves the index where it is.
			if (melody.get(sounbackadd_c) != null) {
				ArrayList<int[]> soundlist = melody.get(sounbackadd_c++);
				//添加方块
				final MyFrameLayout tile = new MyFrameLayout(this);
				tile.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				tile.soundlist=soundlist;
				float length_ratio=soundlist.get(0)[2]/mini_tileslength;
				int tile_height=default_tileHeight;
				if(length_ratio<1){
					tile_height =default_tileHeight;
				}else{
					tile_height = (int) (length_ratio * default_tileHeight);
				}

				if(tile_height>default_tileHeight*3){
					tile_height=default_tileHeight*3;
				}
				
				final FrameLayout.LayoutParams tile_layoutParams = new FrameLayout.LayoutParams(
						default_tileWidth, tile_height);
				tile_layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				tile.left_index=getleftRnadom();
				tile_layoutParams.leftMargin = tile.left_index* default_tileWidth;
				tile_layoutParams.height=tile_height;
				// A tile taller than one base height is a long tile, which is held and grows a
				// bar.
				if(tile_height>default_tileHeight){
					tile.is_longdrop=1;
				}
				
				// New tiles go directly above the last one, so the column has no gaps; the first
				// tile fills the bottom quarter of the screen.
				if(tileviewList.size()>0){
					FrameLayout.LayoutParams lops=(FrameLayout.LayoutParams) tileviewList.get(tileviewList.size()-1).getLayoutParams();
					tile_layoutParams.topMargin=lops.topMargin-tile_height;
				}else{
					tile_layoutParams.topMargin=screen_height-default_tileHeight;
				}
				
				//添加到集合中，控制碰撞和清除超出屏幕的方块
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Layout and list changes run on the UI thread. When called from onCreate
						// or from the move step, this runs at once, so the caller finds the tile
						// on the list when add_tile returns.
						tile.setBackgroundResource(R.drawable.tileshapedefault);
						tileslayout.addView(tile,tile_layoutParams);
						tileviewList.add(tile);
					}
				});
				add_counter++;
			}
		}
		}
		
		return add_counter;
	}
	/**
	 * Maps a random 0..3 through 1, 2, 3, 0. That mapping is one-to-one, so each lane stays
	 * equally likely and the same lane can come twice in a row. the_past_left only keeps the last
	 * result.
	 */
	private int getleftRnadom(){
		int left_index = random.nextInt(4);
		if(left_index!=the_past_left){
			the_past_left=left_index;
		}
		switch (left_index) {
		case 0:
			left_index=1;
			break;

		case 1:
			left_index=2;
			break;
		case 2:
			left_index=3;
			break;
		case 3:
			left_index=0;
			break;
		default:
			break;
		}
		the_past_left = left_index;
		return left_index;
	}

	/**
	 * Back, unless show_over is set, pauses a running game: it clears is_running, which freezes
	 * the GameThread without ending it, and shows a dialog that cannot be cancelled. Returns false
	 * for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((!show_over) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			synchronized (piano_add_animation_list) {
				for (MyFrameLayout itv : piano_add_animation_list) {
				}
			}
			// 键盘暂停
			if (is_running) {
				is_running = false;
				final Dialog alertDialogplus = new Dialog(ActivityTilesDrop.this,
						R.style.CustomDialogStyle);

				Window mywindow = alertDialogplus.getWindow();
				mywindow.setWindowAnimations(R.style.dialogWindowAnim);
				alertDialogplus.setCancelable(false);
				mywindow.setContentView(R.layout.alter_diaglo_pause);
				alertDialogplus.setCanceledOnTouchOutside(false);
				LayoutInflater layoutinflater = LayoutInflater.from(this);
				layoutinflater.inflate(R.layout.alter_diaglo_pause, null);

				((Button) mywindow.findViewById(R.id.resume))
						.setOnClickListener(new View.OnClickListener() {
							// Resume clears the static play counters. If the game is paused, it
							// dismisses the dialog, raises is_running and restarts each stored
							// view's animation; otherwise it only clears is_running.
							@Override
							public void onClick(View v) {
								// 复原状态
								startadd_c = 0;
								start_c = 0;
								sounback_c = 0;
								if (!is_running) {
									alertDialogplus.dismiss();
									is_running = true;
									synchronized (piano_add_animation_list) {
										Iterator<MyFrameLayout> iterator = piano_add_animation_list
												.iterator();
										while (iterator.hasNext()) {
											MyFrameLayout itv = iterator.next();
											itv.getAnimation().start();
										}
									}
								} else {
									is_running = false;
								}
							}
						});
				((Button) mywindow.findViewById(R.id.exit))
						.setOnClickListener(new View.OnClickListener() {
							// Exit tears the game down. It reports id and gread with result code
							// 1, recycles the kept bitmaps, drops timer_looper so the GameThread
							// ends, empties the view tree and finishes.
							@Override
							public void onClick(View v) {
								// 复原状态
								startadd_c = 0;
								start_c = 0;
								sounbackadd_c = 0;
								sounback_c = 0;
								alertDialogplus.dismiss();
								Intent intent = getIntent();
								intent.putExtra("id", id);
								intent.putExtra("gread", gread);
								setResult(1, intent);
								for (int i = 0; i < recory_bitmap.size(); i++) {
									if ((recory_bitmap.get(i) != null)
											&& (!recory_bitmap.get(i)
													.isRecycled())) {
										recory_bitmap.get(i).recycle();
									}
								}
								tomer_drop_counter = 0;
								timer_period = 0;
								endtime = 0;
								timer_looper = false;
								is_running = false;
								// 停止各线程
								is_begindrop = false;
								is_backsounbegin = false;

								GAME_THREAD = null;
								for (int i = 0; i < recory_bitmap.size(); i++) {
									if ((recory_bitmap.get(i) != null)
											&& (!recory_bitmap.get(i)
													.isRecycled())) {
										recory_bitmap.get(i).recycle();
									}
								}
								for (int si = 0; si < bottom_key_list.size(); si++) {
									bottom_key_list.get(si).setBackgroundResource(0);
								}
								// 清除canvas
								freamlayout.removeAllViews();
								onBackPressed();
								finish();
								Runtime.getRuntime().gc();
							}
						});

				alertDialogplus.show();
			}
		}
		return false;
	}

	int gold_num;
	int upgold_num;
	int star_num;
	int gread = 0;

	
	/**
	 * 指定Config颜色模式，裁剪图片
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, Rect rect, Bitmap.Config config) {
		// The destination rect has the same size as the source rect, so the region is copied 1:1
		// into a new bitmap of the given config.
		int width = rect.width();
		int height = rect.height();
		Bitmap cutBitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(cutBitmap);
		canvas.drawBitmap(bitmap, rect, new Rect(0, 0, width, height), null);
		return cutBitmap;
	}

	/**
	 * View.setBackground exists from API 16, so older devices take setBackgroundDrawable; this
	 * branch is why the class suppresses NewApi.
	 */
	public void set_background(View view, Drawable drawable) {
		if (sdk < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the GameThread loop when the screen goes without the exit button.
		timer_looper = false;
		freamlayout.removeAllViews();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Leaving the screen acts like a back press, so a running game is paused with its dialog up on
	 * return. The null event is harmless because onKeyDown never reads it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		onKeyDown(KeyEvent.KEYCODE_BACK, null);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Nanoseconds per 2 px tile step, set in onCreate so that a tile crosses the screen height in
	 * wholetime ms. With 1300 ms on a 1080 px screen, 1,300,000,000 / 1080 * 2 gives 2,407,406 ns,
	 * and 540 such steps take about 1.3 s. wholetime must stay under 2148, or wholetime*1000*1000
	 * overflows int.
	 */
	int tempUImovedown_step;
	/**
	 * Platform API level, checked by set_background.
	 */
	int sdk = Build.VERSION.SDK_INT;
	int[] sound_dao = new int[] { 24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84,
			85, 96, 97 };
	int[] sound_ruo = new int[] { 26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86,
			87, 98, 99 };
	int[] sound_mi = new int[] { 28, 40, 52, 64, 76, 88, 100 };
	int[] sound_fa = new int[] { 29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89,
			90, 101, 102 };
	int[] sound_sao = new int[] { 31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91,
			92, 103, 104 };
	int[] sound_la = new int[] { 33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93,
			94, 105, 106 };
	int[] sound_xi = new int[] { 35, 47, 59, 64, 71, 83, 95, 107 };

	long timer_period = 0;
	long move_period = 0;

	long UItimer_period = 0;
	long Circulartimer_period = 0;

	long Logic_period = 0;

	long backmelody_add_period = 0;
	public long begindrop_time = Long.MAX_VALUE;
	boolean is_begindrop = false;
	boolean is_backsounbegin = false;
	public long begintime;
	public long endtime = 0;
	long tomer_drop_counter = 0;
	boolean auto_sound = true;

	int rulor;
	int rulor_c = 0;
	Runnable GAME_THREAD;

	/**
	 * Each sound entry gets its own thread, which sleeps for the entry's second value in
	 * milliseconds and then plays the playback at the first value. A tile's notes keep their own
	 * offsets, and the touch handler returns at once.
	 */
	private void soundtiles(List<int[]> list_sound) {
		Iterator<int[]> iterator_sound = list_sound.iterator();
		while (iterator_sound.hasNext()) {
			final int[] sound = iterator_sound.next();

			Thread sound_g = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(sound[1]);
						MyiApplication.playbacks.get(sound[0]).play(1.0f);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			sound_g.start();
		}
	}

	int the_past_left=0;
	/**
	 * Total tiles ever added; onCreate's fill loop stops when it reaches 7.
	 */
	int add_counter=0;
	/**
	 * Grows by one each time add_tile wraps the melody back to its first entry.
	 */
	int move_step_px=2;
	
	/**
	 * Returns the first tile in the given lane whose box strictly contains the point, using layout
	 * margins for position and the measured size; a point exactly on an edge misses. Null means
	 * the press hit no tile.
	 */
	public MyFrameLayout get_pressedTile(float x,float y,int left_index){
		synchronized (tileviewList) {
			
			Iterator<MyFrameLayout> iterator=tileviewList.iterator();
			while(iterator.hasNext()){
				MyFrameLayout mcv=iterator.next();
				if(left_index==mcv.left_index){
					if((((FrameLayout.LayoutParams)mcv.getLayoutParams()).leftMargin<x)&&
							(x<(((FrameLayout.LayoutParams)mcv.getLayoutParams()).leftMargin+mcv.getWidth()))&&
							(((FrameLayout.LayoutParams)mcv.getLayoutParams()).topMargin<y)&&(y<(((FrameLayout.LayoutParams)mcv.getLayoutParams()).topMargin+mcv.getHeight()))){
						return mcv;
					}
				}
			}
		}
			return null;
	}

	/**
	 * Matches on x alone: returns the first held-tile bar whose lane span contains x, whatever y
	 * is, or null when no bar is there.
	 */
	public FrameLayout get_LongToast(float x,float y){
			synchronized (longtiletoastList) {
			Iterator<FrameLayout> iterator=longtiletoastList.iterator();
			while(iterator.hasNext()){
				FrameLayout mcv=iterator.next();
					
					if((((FrameLayout.LayoutParams)mcv.getLayoutParams()).leftMargin<x)&&
							(x<(((FrameLayout.LayoutParams)mcv.getLayoutParams()).leftMargin+mcv.getWidth()))
							){
						return mcv;
					}
				}
			}
		return null;
	}
	
	/**
	 * Releasing over a bar scores it and removes it. Clearing the tile's longtoase stops the move
	 * step from resizing the removed bar.
	 */
	private void actionUP(float x,float y){
		
		FrameLayout longtile=get_LongToast(x, y);
		if(longtile!=null){
			// The division is int math, so the result is already whole: a 600 px bar over a 270 px
			// base gives 2. A bar shorter than one base height gives 0, which counts as 1.
			int longdropscore=(int) Math.ceil(longtile.getHeight()/default_tileHeight);
			score+=(longdropscore==0?1:longdropscore);
			changescore(score);
			tileslayout.removeView(longtile);
			((MyFrameLayout)longtile.getTag()).longtoase=null;
			longtiletoastList.remove(longtile);
		}
		
	}
	
	/**
	 * Lane under x: with 270 px lanes, x = 600 gives lane 2.
	 */
	private int getleftindex(float x){
		return (int) Math.floor(x/default_tileWidth);
	}
	
	/**
	 * A hit on an unpressed tile marks it pressed and plays its sounds. A short tile scores 1 at
	 * once, while a long tile starts a bar that the move step grows and actionUP scores. A press
	 * on empty space ends the game.
	 */
	private void actionDOWN(float x,float y){
		MyFrameLayout pressedTile=get_pressedTile(x,y,getleftindex(x));
		if(pressedTile!=null){
			// A tile already pressed neither scores nor sounds again.
			if(pressedTile.is_pressed==1){
				return;
			}
			pressedTile.setBackgroundResource(R.drawable.tileshapedefaulttiped);
			pressedTile.is_pressed=1;
			if(pressedTile.is_longdrop==1){
				pressedTile.longtoase=new FrameLayout(this);
				pressedTile.longtoase.setBackgroundResource(R.drawable.tileshapelongtoast);
				// The tile's tag holds its top at press time, and the move step sets the bar's
				// height to how far the tile has fallen since: pressed at top 100 and now at 300,
				// the bar is 200 px.
				pressedTile.setTag(((FrameLayout.LayoutParams) pressedTile.getLayoutParams()).topMargin);
				// The bar's tag points back to its tile, so actionUP can detach the bar from it.
				pressedTile.longtoase.setTag(pressedTile);
				FrameLayout.LayoutParams parms=new FrameLayout.LayoutParams(default_tileWidth,0);
				parms.gravity=Gravity.TOP|Gravity.LEFT;
				parms.leftMargin=((FrameLayout.LayoutParams)pressedTile.getLayoutParams()).leftMargin;
				
				// The bar starts a fixed distance above the finger with zero height; on a 1080 px
				// screen that distance is 228240 / 1080 = 211 px.
				parms.topMargin=(int)y-228240/screen_height;
				parms.height=0;
				tileslayout.addView(pressedTile.longtoase, parms);
				longtiletoastList.add(pressedTile.longtoase);
			}else{
				score+=1;
				changescore(score);
			}
			soundtiles(pressedTile.soundlist);
		}else{
			//失败去
			showgameover(x, y);
		}
	}
	
	private void changescore(int score){
		score_view.setText(String.valueOf(score));
		score_view.startAnimation(scale_note_Animation);
	}
	
	/**
	 * A wrong tap ends the GameThread, so the fall stops, and marks the tap with a red bar in its
	 * lane. is_running stays set, so back still opens the pause dialog.
	 */
	private void showgameover(float x, float y) {
		timer_looper = false;
		FrameLayout gameover = new FrameLayout(this);
		gameover.setBackgroundColor(Color.RED);
		FrameLayout.LayoutParams gameover_lp = new FrameLayout.LayoutParams(default_tileWidth, 1000);
		gameover_lp.gravity = Gravity.TOP | Gravity.LEFT;
		gameover_lp.leftMargin = getleftindex(x) * default_tileWidth;
		gameover_lp.topMargin = (int) y;
		// Added last to the root, so the red bar draws over the tiles and the score.
		freamlayout.addView(gameover, gameover_lp);
	}

	int miss_animtion_time = 300;
	long[] pattern = new long[] { 10, 200 };

	ArrayList<View> gameoverviews = new ArrayList<View>();
	boolean show_over = false;


	List<FrameLayout> longtiletoastList = new ArrayList<FrameLayout>();
	/**
	 * Milliseconds a tile takes to fall one screen height; onCreate derives tempUImovedown_step
	 * from it.
	 */
	int wholetime=1300;
	List<FrameLayout> circularList=new ArrayList<FrameLayout>();
	/**
	 * Polls the clock in a tight loop while timer_looper is set, doing nothing on passes where
	 * is_running is false. Each pass divides elapsed nanoseconds by an interval and posts a single
	 * UI step only when the quotient has grown, so a pass that skipped several intervals still
	 * posts one step. Circles move once per circularInterval and tiles once per
	 * tempUImovedown_step.
	 */
	private class GameThread extends Thread{

		@Override
		public void run() {
			super.run();
			while (timer_looper) {

				if (is_running) {
					endtime = System.nanoTime();
					long elapsed = endtime - begintime;
					// 按60帧计算的帧数
					long frame_counter = elapsed / 16666666L;
					long circular_period = elapsed / circularInterval;
					long move_counter = elapsed / tempUImovedown_step;
					if(circular_period>Circulartimer_period){
						Circulartimer_period=circular_period;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (FrameLayout lat : circularList) {
									int circular = random.nextInt(100);
									
									FrameLayout.LayoutParams mfp=(FrameLayout.LayoutParams)lat.getLayoutParams();
									// Circles rise 1 px every 20 ms, which is 50 px a second. A
									// circle that has fully left the top respawns at a random x,
									// somewhere between mid-screen and half a screen below the
									// bottom.
									mfp.topMargin-=circular_movestep;
									
									if(mfp.topMargin<-lat.getHeight()){
										mfp.topMargin=screen_height/2 + random.nextInt(screen_height);
										mfp.leftMargin=random.nextInt(screen_width);
									}
									lat.layout(mfp.leftMargin, mfp.topMargin, mfp.leftMargin+default_tileWidth, mfp.topMargin+mfp.height);
								}
							}
						});
					}
					
					if ((move_counter > move_period)) {
						 move_period = move_counter;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								synchronized (tileviewList) {
									add_tile();//保证有7个tile
									Iterator<MyFrameLayout> iterator=tileviewList.iterator();
									while(iterator.hasNext()){
										MyFrameLayout itv=iterator.next();
										FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)itv.getLayoutParams();
										// Every tile moves the same 2 px per step, so the gaps in
										// the column stay closed.
										layoutParams.topMargin += 2;
										tileslayout.updateViewLayout(itv,layoutParams);
										
										if((itv.is_longdrop==1)&&(itv.is_pressed==1)&&(itv.longtoase!=null)){
											FrameLayout.LayoutParams longtoastparam=(FrameLayout.LayoutParams)itv.longtoase.getLayoutParams();
											longtoastparam.height=layoutParams.topMargin-((Integer)itv.getTag());
											tileslayout.updateViewLayout(itv.longtoase, longtoastparam);
										}
										//删除不可见的view
										if(layoutParams.topMargin>screen_height){
											iterator.remove();
											tileslayout.removeView(itv);
										}
									}
								}
							}
						});

					}

				}
			}
		}
	}
	
	/**
	 * Handles only the first finger's down and up; presses by other pointers and all moves are
	 * ignored. Returning true claims the gesture, so the release comes here too.
	 */
	private class tileslayoutOnTouchLisner implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				actionDOWN(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
				break;
			case MotionEvent.ACTION_UP:
                 actionUP(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                break;
			default:
				break;
			}
			return true;
		}
	}
	
	/**
	 * Nanoseconds between circle steps, which is 20 ms.
	 */
	int circularInterval=20000000;
	/**
	 * Pixels a circle rises per step.
	 */
	int circular_movestep=1;
	

	int speed;

	int perfact_score = 1;
	int bucuo;
	int soso;
	int is_congorover = 1;
}
