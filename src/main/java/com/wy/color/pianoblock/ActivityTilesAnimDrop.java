/*
 * Runs a four-lane falling-tile rhythm game screen in which each tile carries the notes of one
 * melody entry. onCreate measures the display, stacks the layers (drifting bubbles and snow, a
 * flowing gradient, lane lines, the tile layer and a score strip) and reads the melody from the
 * intent, and onResume stacks up to seven still tiles above the bottom row. Touching the first
 * tile starts every tile on a linear ObjectAnimator. Each pressed tile that leaves the screen is
 * removed and addTiles places a new one above the top tile, keeping tileviewList ordered from the
 * lowest tile to the highest. The tile layer's touch listener scores taps, sounds notes and tracks
 * long-tile holds, while an empty tap or an unpressed tile leaving the screen ends play with an
 * optional revive or a result overlay; notes play on short background threads and GameThread
 * drives a slow background step.
 */
package com.wy.color.pianoblock;

import app.util.DebugLogger;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynamitechetan.flowinggradient.FlowingGradientClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class ActivityTilesAnimDrop extends Activity {

	/**
	 * sounbackadd_c is the melody index the next new tile takes; being static, it is shared by
	 * every instance of this screen, and addTiles wraps it back to 0 after the last melody entry.
	 */
	public static int sounback_c, sounbackadd_c, start_c, startadd_c;
	Runnable GAME_THREAD;
	AnimationDrawable anim;
	int animation_end_position;
	private MyiApplication application;
	HashMap<Integer, ArrayList<int[]>> backmelody;
	public long begintime;
	private double block_height;
	private int block_width;
	private int bottom_key_height;
	private int bpm;
	int bucuo;
	private FrameLayout circularlayout;
	int default_tileHeight;
	int default_tileWidth;
	AnimationSet dotanimationSet;
	AnimationSet dotanimationSet1;
	int falling_star_height, falling_star_width;
	private FrameLayout freamlayout;
	int gold_num;
	Handler handler_show_inmob;
	private int id;
	private int in_database_data;
	private boolean is_end;
	int lifesize, lifeview_left, lifeview_top;
	private boolean lock;
	int longtoast_d;
	List<ArrayList<int[]>> melody;
	int melodysize;
	private int mini_tileslength;
	private Handler move_handler;
	private String name;
	private int note_front;
	int note_length;
	private int over_line;
	long past_sqe_num;
	/**
	 * The last trail the finger was over during a move; getlongtoastMove releases it once the
	 * finger leaves every trail.
	 */
	MyView pastlongtoast;
	int perfact;
	private int pressed_block_up, pressed_block_down;
	private int[] pressedkey;
	private int progress_max;
	private Random random;
	int rulor;
	Animation scale_note_Animation;
	Animation scale_tiledot_Animation;
	private int score;
	float score_animation_translate;
	int score_perfact;
	TextView score_view;
	private FrameLayout scorelayout;
	private int screen_width, screen_height, screen_width_half, screen_height_half;
	TextView song_view;
	String songname;
	int soso;
	int speed;
	private int speed_width, speed_height;
	int star_num;
	private int switch_last;
	private String table;
	private FrameLayout tileslayout;
	int upgold_num;
	Vibrator vibrator;
	String[] yuepu_string_melodic, yuepu_string_backed;
	int zoom_xd;
	private List<MyFrameLayout> piano_key_list = Collections.synchronizedList(new ArrayList<MyFrameLayout>());
	private List<MyFrameLayout> piano_add_animation_list = Collections.synchronizedList(new ArrayList<MyFrameLayout>());
	private List<Backsound_block> backmelody_list = Collections.synchronizedList(new ArrayList<Backsound_block>());
	private ArrayList<MyFrameLayout> bottom_key_list = new ArrayList<MyFrameLayout>();
	private ArrayList<Bitmap> recory_bitmap = new ArrayList<>();
	private ArrayList<Bitmap> drop_bitmapsl = new ArrayList<>();
	private ArrayList<Bitmap> drop_bitmapsr = new ArrayList<>();
	private boolean[] havePlayed = new boolean[22];
	private boolean can_addtile = true;
	private boolean is_running = false, timer_looper = false;
	private int musical_note_melodic_counter = 0;
	private int note_space = 300;
	private long animation_time = 800;
	private int[] drawable_star_big = new int[] { R.drawable.start3, R.drawable.start4, };
	int[] drawable_fallingstars = new int[] { R.drawable.falling_star1,R.drawable.falling_star2,
			R.drawable.falling_star3,R.drawable.falling_star4,R.drawable.falling_star5};
	private boolean is_shautdown = false;
	int gread = 0;
	int sound_dao[] = { 24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97 };
	int sound_ruo[] = { 26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99 };
	int sound_mi[] = { 28, 40, 52, 64, 76, 88, 100 };
	int sound_fa[] = { 29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102, };
	int sound_sao[] = { 31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104, };
	int sound_la[] = { 33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106, };
	int sound_xi[] = { 35, 47, 59, 64, 71, 83, 95, 107 };
	long timer_period = 0, move_period = 0, UItimer_period = 0;
	long Circulartimer_period = 0;long Logic_period = 0;
	long backmelody_add_period = 0;
	public long begindrop_time = Long.MAX_VALUE;
	boolean is_begindrop = false, is_backsounbegin = false;
	public long endtime = 0;
	int sdk = Build.VERSION.SDK_INT;
	long tomer_drop_counter = 0;
	boolean auto_sound = true;
	int rulor_c = 0;
	private List<MyFrameLayout> speedlist = new ArrayList<MyFrameLayout>();
	long [] pattern = {10,200};
	List<MyFrameLayout> over = new ArrayList<MyFrameLayout>();
	int miss_animtion_time = 300;
	ArrayList<View> gameoverviews = new ArrayList<View>();
	boolean show_over = false;
	List<MyFrameLayout> starview = new ArrayList<MyFrameLayout>();
	boolean is_levelup=false;
	boolean is_hightset=false;
	int perfact_score=1;
	int is_congorover = 1;
	/**
	 * Milliseconds a tile takes to fall one screen height; starTranslateAnim scales every duration
	 * by it, and the spawn calls lower it by reduce_interval, down to 750 ms during the first pass
	 * through the melody and to 500 ms after a wrap.
	 */
	int translatetime = 1000;
	/**
	 * Falling tiles ordered from the lowest on screen to the highest, capped at seven by the spawn
	 * methods; the list's own lock guards the compound updates in the spawn, pause and removal
	 * paths.
	 */
	private List<MyTiles> tileviewList = Collections.synchronizedList(new ArrayList<MyTiles>());
	int speedInterval = 750_000;
	int circularInterval = 2_000_000_000;
	int circular_movestep = 1;
	List<FrameLayout> circularList = new ArrayList<FrameLayout>();
	/**
	 * Trails of long tiles currently held, searched by the move and lift handlers and emptied as
	 * each hold ends.
	 */
	List<MyView> longtiletoastList = new ArrayList<MyView>();
	int inc_animationtime = 0;
	/**
	 * True from a long-tile press until a lift over its trail; the touch listener only tracks
	 * finger moves while it is set.
	 */
	boolean longtoase_pressed = false;
	/**
	 * Number of times addTiles has wrapped past the last melody entry; from 1 on, the speed floor
	 * used by the spawns drops from 750 ms to 500 ms.
	 */
	int counter_times = 0;
	boolean speedtime = false;
	/**
	 * reduce_interval is 0 or 1, the amount the next spawn takes off translatetime;
	 * counter_translatetime is the cycle over melody indices that decides it, worked out in
	 * addTiles.
	 */
	int reduce_interval = 1,counter_translatetime = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sounbackadd_c = 0; // each new screen plays the song from its start
		application = (MyiApplication) getApplication();
		 // Without the permission, the app's launch screen is started with CLEAR_TOP and the
		 // application's activity list is reset to hold only this screen; the setup below still
		 // runs.
		 if (!application.isPermissionGranted()) {
			 Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(launchIntent);
				application = (MyiApplication) getApplication();
				application.resetActivities();
				application.getActivities().add(this);
		 }
	
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_height = dm.heightPixels;
		falling_star_width = (int)(0.24444444477558136*screen_height);
		falling_star_height = (int)(0.03888889029622078*screen_height); 
		block_height = 0.06666667014360428*screen_height;
		score_animation_translate =   (300*screen_height)/1080; 
		screen_height_half = screen_height / 2;
		screen_width = dm.widthPixels;
		screen_width_half = screen_width / 2;
		block_width =screen_width/7;
		pressed_block_up = (int)(( screen_height_half + block_height));
		pressed_block_down = (int) (pressed_block_up + block_height );
		bottom_key_height = screen_height - pressed_block_down ;
		 
		over_line = (int) (screen_height-block_height);
		havePlayed = new boolean[21];
		speed_width = 13 * screen_height / 1080;
		speed_height = 34 * screen_height / 1080;
		
		lifesize = 120*screen_height*2/5400;
		// Tile sizes follow the display: on 1080 x 1920 a tile is 270 x 480, four lanes by four
		// rows, zoom_xd is 135 px of tap tolerance above a tile and longtoast_d is the 240 px a
		// hold trail reaches above the finger.
		default_tileWidth = screen_width / 4;
		default_tileHeight = screen_height / 4;
		longtoast_d = screen_height / 8;
		zoom_xd = default_tileWidth / 2;
		for (int i = 0; i < havePlayed.length; i++) {
			havePlayed[i] = false;
		}
		pressedkey = new int[10];
		for (int i = 0; i < pressedkey.length; i++) {
			pressedkey[i] = -1;
		}
		random = new Random();
		score_perfact = note_length*4;

		// Root layer; a FrameLayout draws children in the order they are added, so the bubble
		// layer is at the back, then the gradient, the lane lines, the tile layer and the score
		// strip in front.
		freamlayout = new MyFrameLayout(this);
		freamlayout.setBackgroundResource(R.drawable.tilesbg);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		freamlayout.setLayoutParams(layoutParams);

		setContentView(freamlayout);

		circularlayout = new FrameLayout(ActivityTilesAnimDrop.this);
		circularlayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams paramscircular_layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		paramscircular_layout.gravity = Gravity.LEFT| Gravity.TOP;
		paramscircular_layout.leftMargin = 0;
		paramscircular_layout.topMargin = 0 ;
		
		freamlayout.addView(circularlayout, paramscircular_layout);
		new RenderScriptGaussianBlur(this);
		int[] circularshape_id = {
				R.drawable.circularshape_0 , R.drawable.circularshape_1, R.drawable.circularshape_2, R.drawable.circularshape_3, 
				R.drawable.circularshape_10, R.drawable.circularshape_11 };
		
		int circular_count = 0;
		// Screens 720 px wide or less get three bubbles and three snowflakes, wider ones five of
		// each.
		if(screen_width<721){
			circular_count = 3;
		}else{
			circular_count = 5;
		}
		// bubbles rising from the bottom edge
		for(int i =0;i<circular_count;i++){

			// Each bubble is a square of 100 to 199 px at a random x on the bottom edge; its rise,
			// its turn to a random angle from -90 to 89 degrees and its fade to 30% all last 10 s
			// and repeat forever, and bubble i starts i seconds late so they do not move in step.
			int extra_size = random.nextInt(100);
			MyImageView imageview = new MyImageView(ActivityTilesAnimDrop.this);
			int shape_num_index = random.nextInt(6);
			imageview.setBackgroundResource(circularshape_id[shape_num_index]);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					extra_size+100, extra_size+100);
			params.gravity = Gravity.LEFT| Gravity.TOP;
			params.leftMargin = random.nextInt(screen_width);
			params.topMargin = screen_height;
			circularlayout.addView(imageview, params);

			AnimationSet animationSet = new AnimationSet(true);
			TranslateAnimation ta_run = new TranslateAnimation(1.0f, 1.0f,
					0.0f, -screen_height+100);
			ta_run.setDuration(10000);
			ta_run.setStartOffset(i*1000);
			ta_run.setRepeatCount(TranslateAnimation.INFINITE);
			animationSet.addAnimation(ta_run);
			int end_angle = random.nextInt(180)-90;
			RotateAnimation ra = new RotateAnimation(0,end_angle);
			ra.setStartOffset(i*1000);
			ra.setDuration(10000);
			ra.setRepeatCount(TranslateAnimation.INFINITE);
			animationSet.addAnimation(ra);
			  AlphaAnimation anim_alpha = new AlphaAnimation(1.0f,0.3f);
			  anim_alpha.setDuration(10000);
			  anim_alpha.setRepeatCount(Animation.INFINITE);
			  anim_alpha.setStartOffset(i*1000);
			  animationSet.addAnimation(anim_alpha);
			imageview.setAnimation(animationSet);
			animationSet.startNow();
		}
		
		// snowflakes falling from the top edge
		for(int i =0;i<circular_count;i++){

			// A snowflake's side is default_tileWidth/8 plus a random extra below that, so 33 to
			// 65 px with 270 px lanes; each starts 100 px above the screen and falls one screen
			// height per 10 s cycle.
			int extra_size = random.nextInt(default_tileWidth/8);
			
			MyImageView imageview = new MyImageView(ActivityTilesAnimDrop.this);
			imageview.setBackgroundResource(R.drawable.snow_flakes_pic);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					extra_size+default_tileWidth/8, extra_size+default_tileWidth/8);
			params.gravity = Gravity.START| Gravity.TOP;
			params.leftMargin = random.nextInt(screen_width);
			params.topMargin = -100 ;
			circularlayout.addView(imageview, params);

			AnimationSet animationSet = new AnimationSet(true);
			TranslateAnimation ta_run = new TranslateAnimation(1.0f, 1.0f,
					0.0f, screen_height);
			ta_run.setDuration(10000);
			ta_run.setStartOffset(i*1000);
			ta_run.setRepeatCount(TranslateAnimation.INFINITE);
			animationSet.addAnimation(ta_run);
			int end_angle = random.nextInt(180)-90;
			RotateAnimation ra = new RotateAnimation(0,end_angle);
			ra.setStartOffset(i*1000);
			ra.setDuration(10000);
			ra.setRepeatCount(TranslateAnimation.INFINITE);
			animationSet.addAnimation(ra);
			  AlphaAnimation anim_alpha = new AlphaAnimation(1.0f,0.3f);
			  anim_alpha.setDuration(10000);
			  anim_alpha.setRepeatCount(Animation.INFINITE);
			  anim_alpha.setStartOffset(i*1000);
			  animationSet.addAnimation(anim_alpha);
			imageview.setAnimation(animationSet);
			animationSet.startNow();
		}

		LinearLayout tileslayouttempl = new LinearLayout(ActivityTilesAnimDrop.this);
		FrameLayout.LayoutParams paramstilesemp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		paramstilesemp.gravity = Gravity.LEFT | Gravity.TOP;
		paramstilesemp.leftMargin = 0;
		paramstilesemp.topMargin = 0;
		freamlayout.addView(tileslayouttempl, paramstilesemp);
		FlowingGradientClass mFlowingGradientClass = new FlowingGradientClass();
		  // The flowing gradient animates this full-screen layer with a 4 s transition, behind the
		  // lane lines and tiles.
		  mFlowingGradientClass.setBackgroundResource(R.drawable.trans).onLinearLayout(tileslayouttempl)
           .setTransitionDuration(4000)
           .start();
		 
		// vertical lane separators
		for(int i=0;i<4;i++){
			LinearLayout painting = new   LinearLayout (ActivityTilesAnimDrop.this);
			painting.setBackgroundColor(Color.WHITE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					1,
					LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			// Lines sit at x = 0, 1/4, 1/2 and 3/4 of the width, the left edge of each lane.
			params.leftMargin = default_tileWidth*i;
			params.topMargin = 0 ;
			freamlayout.addView(painting, params);

		}
		tileslayout = new MyFrameLayout(ActivityTilesAnimDrop.this);

		tileslayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams paramstiles = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		paramstiles.gravity = Gravity.LEFT | Gravity.TOP;
		paramstiles.leftMargin = 0;
		paramstiles.topMargin = 0;
		// This layer's listener judges every tap by searching the tiles itself; tiles get their
		// own listeners only for the start, pause-resume and revive taps.
		tileslayout.setOnTouchListener(new tileslayoutOnTouchLisner());

		freamlayout.addView(tileslayout, paramstiles);
		tileslayout.setFocusable(true);

		
		scorelayout = new MyTilesFrame(ActivityTilesAnimDrop.this);

		scorelayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams paramscores = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				default_tileWidth);
		paramscores.gravity = Gravity.LEFT| Gravity.TOP;
		paramscores.leftMargin = 0;
		paramscores.topMargin =  0;
		freamlayout.addView(scorelayout, paramscores);
		score_view = new TextView(ActivityTilesAnimDrop.this);
		score_view.setGravity(Gravity.CENTER_HORIZONTAL);
		score_view.setTypeface(MyiApplication.typeface);
		score_view.setTextColor(Color.RED);
		score_view.setTextSize(25);
			FrameLayout.LayoutParams score_viewparams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
			score_viewparams.gravity = Gravity.LEFT| Gravity.TOP;
			score_viewparams.leftMargin = 0;
			score_viewparams.topMargin = 5 ;
			 scorelayout.addView(score_view, score_viewparams);
		
		// The score text pulses to 1.2x around its centre.
		scale_note_Animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scale_note_Animation.setDuration(300);
		
		DebugLogger.log("add-----------tileslayout");
		
		// growing ring shown where a long tile is held
		dotanimationSet = new AnimationSet(true);
		ScaleAnimation ring_zoom = new ScaleAnimation(1, 10, 1, 10, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		ring_zoom.setDuration(300);
		ring_zoom.setInterpolator(new DecelerateInterpolator());
		// fillAfter keeps the ring at its final 10x size after 300 ms; this one set is shared by
		// every long-tile dot that actionDOWN creates and is restarted on each hold.
		ring_zoom.setFillAfter(true);
		dotanimationSet.addAnimation(ring_zoom);
		
		Intent intent = getIntent();
		name = intent.getStringExtra("egname");
		// Missing integer extras fall back to these defaults; mini_tileslength defaults to 0, and
		// both tile spawners divide by it, so callers must pass a nonzero value.
		note_space = intent.getIntExtra("note_space_time", 500);
		id = intent.getIntExtra("_id", 0);
		bpm = intent.getIntExtra("bpm", 0);
		mini_tileslength = intent.getIntExtra("mini_tileslength", 0);
		in_database_data = intent.getIntExtra("score", 0);
		// gold_full is shared application state, 10 when the intent carries no stored score (0)
		// and 5 otherwise.
		if(in_database_data == 0){
			MyiApplication.gold_full = 10;
		}else{
			MyiApplication.gold_full=5;
		}
		lock = intent.getBooleanExtra("lock", false);
		is_end = intent.getBooleanExtra("is_end", false);

		switch_last = intent.getIntExtra("switch_last", 0);
		note_front = intent.getIntExtra("note_front", 0);
		score_perfact = note_length*4;
		// Each melody entry is a list of int triples used by soundtiles and the tile sizing; if
		// either melody extra is missing the screen finishes, and any exception while reading the
		// extras is swallowed.
		try {
			Bundle bundle = getIntent().getExtras();
			Serializable serial_backmelody = bundle
					.getSerializable("serial_back_melody");
			Serializable serial_melody = bundle.getSerializable("serial_melody");
			bundle.getSerializable("sequence_speed");
			 songname = (String) bundle.getSerializable("name");
			table = (String) bundle.getSerializable("table");
			if (serial_melody != null && serial_backmelody != null) {
				melody = (List<ArrayList<int[]>>) serial_melody;
				melodysize = melody.size();
				// Achievements come every melodysize/3 entries: with 90 entries the space is 30,
				// so presses on melody indices 30 and 60 each earn one per pass through the song.
				song_achievement_space = melodysize/3; 
				song_achievement = 0;
				backmelody = (HashMap<Integer, ArrayList<int[]>>) serial_backmelody;

			} else {finish();}
		} catch (Exception e) {
		}

	}
	  /**
	   * song_achievement_space is replaced in onCreate; song_achievement counts achievements
	   * earned, at most 6, and gates the revive offer.
	   */
	  int song_achievement_space = 1;
		 int song_achievement = 0;

	 /**
	  * Spawns one tile for the next melody entry directly above the current top tile and starts it
	  * falling; starTranslateAnim calls it each time a pressed tile finishes its fall, so a stack
	  * of seven stays at seven.
	  */
	 private void addTiles(){
		 
		 // Once the index passes the last entry, the song restarts at entry 0 and counter_times
		 // counts the lap; the first wrap sets speedtime and shows the endless banner for 2 s.
		 if(sounbackadd_c>melody.size()-1){
			 sounbackadd_c = 0;
		     
			 
			 counter_times++;
			 if(counter_times == 1){
				  speedtime = true;
				  final TextView waitview = new TextView(this);
					waitview.setGravity(Gravity.CENTER_HORIZONTAL);
					waitview.setTextColor(Color.RED); 
					waitview.setTextSize(25); 
					waitview.setText(getString(R.string.endlesstiles));
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.topMargin = 100;
					scorelayout.addView(waitview,params);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scorelayout.removeView(waitview);
						}
					},2000);
			 }
		 }
		 		
		 // Nothing is added once seven tiles exist or the entry is null, matching prepareTiles.
		 if (tileviewList.size()<7 && melody.get(sounbackadd_c)!=null) {
			 	// Speed-up schedule: at translatetime 750 or more the cycle is 2, so odd melody
			 	// indices lower it by 1 and even ones by 0; below 750 the cycle is (810 -
			 	// translatetime)/30, e.g. 10 at 510, so nine indices in ten lower it. The cycle is
			 	// at least 2 there, so the modulo never divides by zero.
			 	if(translatetime<750){
			 		counter_translatetime = (810 - translatetime)/30;
			 	}else{
			 		counter_translatetime = 2;
			 	}
			 	reduce_interval = sounbackadd_c % counter_translatetime == 0?0:1;
			 	ArrayList<int[]>list = melody.get(sounbackadd_c);
			 	MyTiles tile = new MyTiles(ActivityTilesAnimDrop.this);
			 	tile.setLayerType(View.LAYER_TYPE_HARDWARE,null);
			 	tile.soundlist = list;
			 	tile.melody_index = sounbackadd_c++;
			 	// The third value of the first note is its length, divided as integers before
			 	// becoming float: with mini_tileslength 2, a length of 5 gives beat 2.0 and a 960
			 	// px tile for 480 px rows, anything under one unit keeps a single row, and the
			 	// result is capped at three rows.
			 	float beat = list.get(0)[2]/mini_tileslength;
			 	int tileslength = beat<1?default_tileHeight:(int) (beat*default_tileHeight);
			 	tileslength = tileslength>default_tileHeight*3?default_tileHeight*3:tileslength;
				LayoutParams params = new LayoutParams(default_tileWidth,
						tileslength);
				params.gravity = Gravity.LEFT | Gravity.TOP;

				params.leftMargin = getleftRnadom()*default_tileWidth;
				params.height = tileslength;
				// The new tile goes directly above the last tile's current on-screen top, which
				// already includes that tile's translation; the new tile starts with translation
				// 0, so its margin is its visual position.
				synchronized (tileviewList) {
					if(tileviewList.size()>0){
					MyTiles	tileslast = tileviewList.get(tileviewList.size() - 1);
						int []  location = new int[2];
						tileslast.getLocationOnScreen(location);
						params.topMargin = location[1]-tileslength;
					}else {
						// With no tile left, the new tile takes the bottom row, one row high, and
						// counts as a short tile.
						params.topMargin = screen_height-default_tileHeight;
						params.height =  default_tileHeight;
						tile.is_longdrop = 0;
					}
					tile.setBackgroundResource(R.drawable.tileshapedefault);
					// Long tiles get a 2 px yellow centre line from half a lane width below the
					// top to half a width above the bottom, a small dot tagged topring near the
					// top and a ring tagged ring near the bottom; the update listener in
					// starTranslateAnim removes the topring view when a hold completes.
					if(params.height>default_tileHeight){
						tile.is_longdrop = 1;
						LinearLayout len = new LinearLayout(ActivityTilesAnimDrop.this);
						len.setBackgroundColor(Color.rgb(252,231,3));
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(2  , (params.height-default_tileWidth));
						params2.gravity = Gravity.LEFT | Gravity.TOP;
						params2.leftMargin = default_tileWidth/2-2/2;
						params2.topMargin = default_tileWidth/2;
						tile.addView(len,params2);
						 
						LinearLayout dot = new LinearLayout(ActivityTilesAnimDrop.this);
						dot.setBackgroundResource(R.drawable.circularshape_dot);
						FrameLayout.LayoutParams params_dot = new FrameLayout.LayoutParams(default_tileWidth/8, default_tileWidth/8);
						params_dot.gravity = Gravity.LEFT | Gravity.TOP;
						params_dot.leftMargin = default_tileWidth/2-default_tileWidth/16;
						params_dot.topMargin = default_tileWidth/2;
						dot.setTag("topring");
						tile.addView(dot,params_dot);
						
						LinearLayout ring = new LinearLayout(ActivityTilesAnimDrop.this);
						ring.setBackgroundResource(R.drawable.shadering_001);
						FrameLayout.LayoutParams params_ring = new FrameLayout.LayoutParams(default_tileWidth/4, default_tileWidth/4);
						params_ring.gravity = Gravity.LEFT | Gravity.TOP;
						params_ring.leftMargin = default_tileWidth/2-default_tileWidth/8;
						params_ring.topMargin = params.height -default_tileWidth/2 ;
						ring.setTag("ring");
						tile.addView(ring,params_ring);
					}
					tileslayout.addView(tile, params);
					add_counter++;
					// distance carries the tile's top edge down to the bottom of the screen; both
					// branches equal screen_height - topMargin, e.g. 1920 + 300 = 2220 for a tile
					// whose top is at -300.
					int distance = 0;
					if(params.topMargin>=0){
						distance = screen_height-params.topMargin;
					}else{
						distance = screen_height+Math.abs(params.topMargin);
					}
					// In the first lap translatetime drops by reduce_interval only while above
					// 750, so it settles at 750; after a wrap the same happens down to 500.
					// starTranslateAnim reads the lowered field, so this tile already falls at the
					// new speed.
					if(counter_times<1){
						 
						starTranslateAnim(tile, distance, translatetime>750?(translatetime = translatetime-reduce_interval):750);
					}else{
						starTranslateAnim(tile, distance, translatetime>500?(translatetime = translatetime-reduce_interval):500);
					}
				}
		}
	}
	/**
	 * Lane index, 0 to 3, of the previous tile, read and updated by getleftRnadom.
	 */
	int the_past_left = 0 ;
	int add_counter = 0;
	int move_step_px = 2;
	/**
	 * Builds one tile for the next melody entry and stacks it, without animation, directly above
	 * the last tile; tiles from here are added to tileviewList at once because no animator does it
	 * yet. The tile for melody index 0 is marked isfirst and labelled with the start text.
	 */
	private void prepareTiles(){
		
		 if (tileviewList.size()<7 && melody.get(sounbackadd_c)!=null) { 
		 	ArrayList<int[]>list = melody.get(sounbackadd_c);
		 	MyTiles tile = new MyTiles(ActivityTilesAnimDrop.this);
		 	tile.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		 	tile.soundlist = list;
		 	tile.melody_index = sounbackadd_c++;
		 	if(sounbackadd_c == 1){
		 		tile.isfirst = true;
		 		TextView textview = new TextView(this); 
			 	textview.setGravity(Gravity.CENTER); 
				textview.setTextColor(Color.YELLOW); 
				textview.setTextSize(20); 
				textview.setText(getString(R.string.startgame));
				FrameLayout.LayoutParams	params_mark = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				tile.addView(textview,params_mark);
		 	}
		 	float beat = list.get(0)[2]/mini_tileslength;
		 	int tileslength = beat<1?default_tileHeight:(int) (beat*default_tileHeight);
		 	tileslength = tileslength>default_tileHeight*3?default_tileHeight*3:tileslength;
			LayoutParams params = new LayoutParams(  default_tileWidth,tileslength);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = getleftRnadom()*default_tileWidth;
			params.height = tileslength;
			synchronized (tileviewList) {
				if(tileviewList.size()>0){
				MyTiles	tileslast = tileviewList.get(tileviewList.size() - 1);
					// The last tile's layout margin gives its position only while tiles are
					// unmoved, as in onResume and the restart; a 480 px tile placed above one at
					// margin 1440 gets margin 960.
					LayoutParams layoutparamst = (LayoutParams) tileslast.getLayoutParams();
					int last_top = layoutparamst.topMargin;
					params.topMargin = last_top-tileslength;
				}else {
					params.topMargin = screen_height-default_tileHeight;
					params.height =  default_tileHeight;
					tile.is_longdrop = 0;
				}
				tile.setBackgroundResource(R.drawable.tileshapedefault);
				if(params.height>default_tileHeight){
					tile.is_longdrop = 1; 
					LinearLayout len = new LinearLayout(ActivityTilesAnimDrop.this);
					len.setBackgroundColor(Color.rgb(252,231,3));
					FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(2  , (params.height-default_tileWidth));
					params2.gravity = Gravity.LEFT | Gravity.TOP;
					params2.leftMargin = default_tileWidth/2-2/2;
					params2.topMargin = default_tileWidth/2;
					tile.addView(len,params2);
					 
					LinearLayout dot = new LinearLayout(ActivityTilesAnimDrop.this);
					dot.setBackgroundResource(R.drawable.circularshape_dot);
					FrameLayout.LayoutParams params_dot = new FrameLayout.LayoutParams(default_tileWidth/8, default_tileWidth/8);
					params_dot.gravity = Gravity.LEFT | Gravity.TOP;
					params_dot.leftMargin = default_tileWidth/2-default_tileWidth/16;
					params_dot.topMargin = default_tileWidth/2;
					dot.setTag("topring");
					tile.addView(dot,params_dot);
					
					LinearLayout ring = new LinearLayout(ActivityTilesAnimDrop.this);
					ring.setBackgroundResource(R.drawable.shadering_001);
					FrameLayout.LayoutParams params_ring = new FrameLayout.LayoutParams(default_tileWidth/4, default_tileWidth/4);
					params_ring.gravity = Gravity.LEFT | Gravity.TOP;
					params_ring.leftMargin = default_tileWidth/2-default_tileWidth/8;
					params_ring.topMargin = params.height -default_tileWidth/2 ;
					ring.setTag("ring");
					tile.addView(ring,params_ring);
				}
				tileslayout.addView(tile, params);
				add_counter++;
				tileviewList.add(tile);
						
			}
	}

	}
		
	/**
	 * Resets the play timers and counters, marks play running and starts GameThread, whose 2 s
	 * steps are measured from begintime in nanoseconds.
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
	// the duration is derived from the current translatetime field
 	private void starTranslateAnim(final MyTiles tile ,int movedistance,int movetime) {
 		
 		 // tile.animator keeps this handle so pause, resume and game over can reach the tile's
 		 // fall.
 		 final ObjectAnimator animator = ObjectAnimator.ofFloat(tile, "translationY", 0,movedistance);
		 animator.setInterpolator(new LinearInterpolator());
		 // Speed is one screen height per translatetime ms: with translatetime 1000, a 2220 px
		 // fall on a 1920 px screen lasts 1000*2220/1920 = 1156 ms in integer math.
		 animator.setDuration(translatetime*movedistance/screen_height);
		 animator.start();
		 tile.animator = animator;
		 // Tiles from addTiles enter tileviewList here; tiles from prepareTiles are already in it,
		 // and the contains check keeps them from being added twice.
		 if(!tileviewList.contains(tile)){
			 tileviewList.add(tile); 
		 }
		 if(tile.is_longdrop == 1){
		 animator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				// while a long tile is held, stretch the trail and award points once it reaches the top ring
				if(tile.is_pressed == 1&&tile.is_longdrop == 1&&!tile.is_ACTIONUP){			
					int []actionmove_location = new int[2];
					tile.getLocationOnScreen(actionmove_location);
					if(tile.longtoase!=null){
						FrameLayout.LayoutParams longtoastparams = (FrameLayout.LayoutParams) tile.longtoase.getLayoutParams();
					// The trail's top stays where the finger went down, so its height is the
					// tile's current bottom minus that point and grows as the tile falls.
					longtoastparams.height = actionmove_location[1]+tile.getHeight()-tile.actionDOWN_postion_y;
					tileslayout.updateViewLayout(tile.longtoase, longtoastparams);
					// The hold completes when the tile's top comes within half a lane width of the
					// trail's top. With 270 px lanes and a trail top at 860, it completes once the
					// tile's top passes 725.
					int height = Math.abs(longtoastparams.topMargin-actionmove_location[1]);
					if(height<default_tileWidth/2){
						tile.removeView(tile.findViewWithTag("topring"));
						tile.dot.clearAnimation();
						tileslayout.removeView(tile.dot);
						tileslayout.removeView(tile.longtoase);
						tile.longtoase = null;
						final TextView getlongscoreview = new TextView(ActivityTilesAnimDrop.this);
						getlongscoreview.setGravity(Gravity.CENTER);
						getlongscoreview.setTextColor(Color.GREEN);
						getlongscoreview.setTextSize(20);
						// The bonus is the tile's height in whole rows, because the division is
						// done in integers before Math.ceil: 960/480 gives 2 and 720/480 gives 1.
						int quarter = (int) Math.ceil(tile.getHeight()/default_tileHeight);
						quarter = quarter==0?1:quarter;
						getlongscoreview.setText("+"+String.valueOf(quarter));
						// Points are added only while running, so a hold that completes after play
						// stops earns nothing.
						if(is_running){
						score = score+quarter;
						changescore(score);
						}
						  FrameLayout.LayoutParams params_score = new FrameLayout.LayoutParams(
								  default_tileWidth,  FrameLayout.LayoutParams.WRAP_CONTENT);
						  params_score.topMargin =longtoastparams.topMargin-tile.dot.getHeight();
						  params_score.leftMargin =actionmove_location[0];
						  tileslayout.addView(getlongscoreview,params_score);
						 
						  // The bonus label disappears after 100 ms.
						  new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tileslayout.removeView(getlongscoreview);
							}
						},100);
					}

					}
				}
			}
		});	 
		 }
		 animator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
				
				}
				@Override  
				public void onAnimationRepeat(Animator arg0) {
				}	
				@Override
				public void onAnimationEnd(Animator arg0) {
						// A tile that falls off after being pressed is removed and one new tile is
						// spawned at the top; an unpressed tile reaching the end while running
						// ends the game. A paused animator does not reach this callback.
						if(tile.is_pressed == 1 ){
							tileslayout.removeView(tile);
							synchronized (tileviewList) {
								tileviewList.remove(tile);
							}
							
								 addTiles();
							 
							
						}else if(is_running){
							// an untapped tile reached the bottom
							is_running = false;
							showgameoverPASS(tile);
					}
				}
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
	}
	/**
	 * Lane of an x position: with 270 px lanes, x = 600 gives floor(2.22) = 2.
	 */
	private int getleftindex(float x){
		 return (int) Math.floor(x/default_tileWidth);
	}
	// picks a lane different from the previous one
	private int getleftRnadom(){
		// Example: previous lane 2 and a draw of 2 yields 3, and a repeated 3 wraps to 0, so two
		// tiles in a row never share a lane.
		int ret = random.nextInt(4);
		if(ret != the_past_left){
			the_past_left = ret;
		}else{
			switch(ret){
			case 0:
				ret = 1;
				break;
			case 1:
				ret = 2;
				break;
			case 2:
				ret = 3;
				break;
			case 3:
				ret = 0;
				break;
			}

		}
		the_past_left = ret;
		return ret;
	}
	/**
	 * Back while playing pauses every tile and opens a pause dialog whose buttons either close it
	 * or leave the screen. Back before the first tile is touched closes the screen; Back at any
	 * other time, such as after a game over or during a pause, does nothing. false is returned in
	 * every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_running) {
				 is_running = false;
				 pauseANIM();
				 final TextView textview = new TextView(this); 
			 	textview.setGravity(Gravity.CENTER); 
				textview.setTextColor(Color.YELLOW); 
				textview.setTextSize(20); 
				textview.setText(getString(R.string.startgame));
				FrameLayout.LayoutParams	params_mark = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				// The second tile in list order, just above the lowest, becomes the resume button;
				// play continues only when it is tapped, not when the dialog closes.
				tileviewList.get(1).addView(textview,params_mark);
				 tileviewList.get(1).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							is_running = true;
							// Resuming plays the lowest tile's notes, counts the tapped tile as
							// pressed without scoring it and resumes every paused animator;
							// removeAllViews also drops a long tile's line, dot and ring.
							soundtiles(tileviewList.get(0).soundlist);
							tileviewList.get(1).is_pressed = 1;
							tileviewList.get(1).setBackgroundResource(R.drawable.tileshapedefaulttiped);
							tileviewList.get(1).removeAllViews();
							synchronized (tileviewList) {
								for(MyTiles tile:tileviewList){
									tile.animator.resume();
								}
							}
						}
					});
			 	// The lowest tile is marked pressed now, so after resuming it leaves the screen
			 	// without ending the game.
			 	tileviewList.get(0).is_pressed = 1;
				tileviewList.get(0).setBackgroundResource(R.drawable.tileshapedefaulttiped);
				 final Dialog alertDialogplus = new Dialog(this, R.style.CustomDialogStyle);
				Window window = alertDialogplus.getWindow();
				window.setWindowAnimations(R.style.dialogWindowAnim);
				// Neither Back nor an outside touch closes the pause dialog; the resume button
				// only dismisses it.
				alertDialogplus.setCancelable(false);
				 window.setContentView(R.layout.alter_diaglo_pause);
				alertDialogplus.setCanceledOnTouchOutside(false);
				LayoutInflater.from(ActivityTilesAnimDrop.this).inflate(R.layout.alter_diaglo_pause, null);
				Button resume = (Button) window.findViewById(R.id.resume);
				resume.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialogplus.dismiss();
					}
				});
				
				Button exit = (Button) window.findViewById(R.id.exit);
				exit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Exit resets the shared melody index before closing the screen.
						sounbackadd_c = 0;
						alertDialogplus.dismiss();
						onBackPressed();
						finish();
						Runtime.getRuntime().gc();
						
					}
				});
				alertDialogplus.show();
			} else if(!started){
				onBackPressed();
				finish();
				Runtime.getRuntime().gc();
			}
		}
		return false;
	}
	
	/**
	 * Copies the rect region of bitmap into a new bitmap of the rect's size and the given config,
	 * so the region is drawn at its original scale.
	 */
	public static Bitmap cutBitmap(Bitmap bitmap,Rect rect, Bitmap.Config config) {    
        int width = rect.width();    
        int height = rect.height();    
        
        Bitmap cutbitmap = Bitmap.createBitmap(width, height, config);    
	    Canvas canvas = new Canvas(cutbitmap);
        canvas.drawBitmap(bitmap, rect, new Rect(0,0,width,height), null);  
        return cutbitmap; 
	} 
	/**
	 * Uses setBackgroundDrawable below API 16, where View.setBackground is not available.
	 */
	public void set_background(View view,Drawable drawable){
		if(sdk<16){
			view.setBackgroundDrawable(drawable);
		}else{
			view.setBackground(drawable);
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every layer from the root before asking for a garbage collection.
		freamlayout.removeAllViews();
		System.gc();
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Once play has started, stopping the activity goes through the same pause path as Back
		// (before that, Back's path would close the screen). The event argument is never read, so
		// null is accepted.
		if (started)
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
	
	@Override
	protected  void onResume (){
		super.onResume();
		// Fills the stack to seven and reattaches the start listener to the lowest tile on every
		// resume; once seven tiles exist, the size guard in prepareTiles makes these calls add
		// nothing.
		for(int i=0;i<7;i++){
			prepareTiles();
		}
		
		firstTilesSetListener();
	}
	/**
	 * Set once the first tile is touched; it decides whether Back closes the screen and whether
	 * onStop pauses play.
	 */
	boolean started =false;
	// touching the first tile starts all tiles falling
	private void firstTilesSetListener(){
		tileviewList.get(0).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only an unpressed start tile starts the fall; the layer's tap then marks it pressed.
				if(event.getAction()==MotionEvent.ACTION_DOWN && tileviewList.get(0).is_pressed == 0){
		 	 			is_running = true;
		 	 			started = true;
		 	 			tileviewList.get(0).setBackgroundResource(R.drawable.tileshapedefaulttiped);
		 	 			for(int i = 0;i<tileviewList.size();i++){
		 	 				MyTiles tile = tileviewList.get(i);
		 	 			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tile.getLayoutParams();
						int distance = 0;
						if(layoutParams.topMargin>=0){
							distance = screen_height-layoutParams.topMargin;
						}else{
							distance = screen_height+Math.abs(layoutParams.topMargin);
						}
						// This start path floors translatetime at 800 rather than the 750 used by
						// addTiles, and each tile's distance is worked out the same way as there.
						starTranslateAnim(tile, distance, translatetime>800?(translatetime =  translatetime-reduce_interval):800);
 	 				}
				}
				return false;
			}
		});
	}
	// each entry: {sound id, delay in ms, length}
	private void soundtiles(List<int[]> list){
		for(final int[] sound:list){
			// Each note gets its own thread, so notes with different delays start independently
			// and the caller never waits for them.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(sound[1]);
						// An id with no sound (the result page's 7) plays nothing.
						if (MyiApplication.playbacks.get(sound[0]) != null)
							MyiApplication.playbacks.get(sound[0]).play(1F);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
    }
	/**
	 * Returns the first trail in longtiletoastList whose on-screen rectangle strictly contains (x,
	 * y), or null; a point exactly on an edge does not match.
	 */
	public MyView get_longtoast(float x,float y){
		synchronized (longtiletoastList) {
			int []location;int index = 0;
			for(int i = 0;i<longtiletoastList.size();i++){
				MyView view = longtiletoastList.get(i);
				location = new int[2];
				view.getLocationOnScreen(location);
				if(i>index){
					index = i;
				}
				if(location[0]<x&&x<location[0]+view.getWidth()
						&&location[1] < y && y < location[1] + view.getHeight()){
					return view;
				} 
			} 
		}
		
		return null;
	}
	/**
	 * Like get_longtoast but over tileviewList and only for long tiles, returning the first match
	 * in list order, the lowest tile first.
	 */
	public MyTiles get_actionUPTile(float x,float y){
		synchronized (tileviewList) {
			int []location;int index = 0;
			for(int i = 0;i<tileviewList.size();i++){
				MyTiles tile = tileviewList.get(i); 
				location = new int[2];
				tile.getLocationOnScreen(location);
				if(i>index){
					index = i;
				}
				if(tile.is_longdrop == 1&&location[0]<x&&x<location[0]+tile.getWidth()
						&&location[1] < y &&y < location[1] + tile.getHeight()){
					return tile;
				} 
			}
		}
		
		return null;
	}
	/**
	 * Returns the first tile, lowest first, whose lane holds x and whose span from zoom_xd above
	 * its top down to its bottom holds y, so a tap 135 px above a 270 px wide tile still counts.
	 * The event's view coordinates are compared with screen positions because the tile layer
	 * starts at the screen origin.
	 */
	public MyTiles get_pressedTile(float x,float y){  
		
		int []location;int index = 0;
			for(int i = 0;i<tileviewList.size();i++){
				MyTiles tile = tileviewList.get(i); 
				location = new int[2];
				tile.getLocationOnScreen(location);
				if(i>index){
					index = i;
				}
				if( location[0]<x&&x<location[0]+default_tileWidth
						&&location[1]-zoom_xd<y &&y < location[1] + tile.getHeight()){
					return tile;
				} 
		}
		return null;
	}

	/**
	 * Tracks a held long tile while the finger moves: over a trail, that trail is remembered; once
	 * the finger is off every trail, the remembered one is released, its tile flagged is_ACTIONUP
	 * so the trail stops growing, and the trail and its dot removed.
	 */
	private void getlongtoastMove(float x,float y){
		MyView view = get_longtoast(x,y);
 		if(view!=null){
 			pastlongtoast = view;
		}else{
			if(pastlongtoast!=null){
				view = pastlongtoast;
				view.longtoastParent.is_ACTIONUP = true;
				tileslayout.removeView(view.longtoastParent.dot);
				tileslayout.removeView(view);
				longtiletoastList.remove(view);
			}
		}
	}
 	/**
 	 * Lifting a finger over a trail ends the hold and stops move tracking; clearing the parent
 	 * tile's longtoase is what stops the update listener in starTranslateAnim from growing or
 	 * scoring that trail.
 	 */
 	private void getlongtoastUP(float x,float y){
		MyView view = get_longtoast(x,y);
 		if(view!=null){
 			longtoase_pressed = false;
 			view.is_ACTIONUP = true;
			view.dot.clearAnimation();
			tileslayout.removeView(view.dot);
			tileslayout.removeView(view);
			longtiletoastList.remove(view);
			view.longtoastParent.longtoase = null;
		}
	}
	/**
	 * Lifting over a held long tile ends its hold and removes its dot and trail; a long tile that
	 * was never pressed has no dot and is left alone.
	 */
	private void actionUP(float x,float y) {
		MyTiles tile = get_actionUPTile(x,y);
 		if(tile!=null && tile.dot!=null){
 			tile.is_ACTIONUP = true;
			tile.dot.clearAnimation();
			 
			tileslayout.removeView(tile.dot);
			tileslayout.removeView(tile.longtoase);
		}
	}
	/**
	 * Judges a tap at (x, y): an unpressed tile under it is marked pressed, may award an
	 * achievement, starts a hold trail if long or scores one point if short, then plays its notes;
	 * a tap on no tile while running ends the game.
	 */
	private void  actionDOWN (float x,float y) {
		MyTiles tile = get_pressedTile(x,y);
 		if(tile!=null){
 			// A tile already pressed neither scores nor sounds again.
 			if(tile.is_pressed == 1)
 				return;
 			tile.setBackgroundResource(R.drawable.tileshapedefaulttiped);
			tile.is_pressed  = 1;
			// every third of the song earns a diamond, then a crown
			if(tile.melody_index!=0 && tile.melody_index%song_achievement_space==0 && song_achievement<6){
				song_achievement++;
				final LinearLayout achievement = new LinearLayout(this);
				achievement.setGravity(Gravity.CENTER_HORIZONTAL);
				 // The first three achievements show one to three diamonds and the next three one
				 // to three crowns; the fifth shows two crowns.
				 int achievementcount =  song_achievement>3?song_achievement-3:song_achievement;
				for(int i=0;i<achievementcount;i++){
				ImageView achievemetnimg = new ImageView(this);
				LinearLayout.LayoutParams paramsitem = new LinearLayout.LayoutParams(screen_width/6, screen_width/6);
				achievemetnimg.setBackgroundResource(song_achievement>3?R.drawable.crownyel:R.drawable.diamondyel);
				achievement.addView(achievemetnimg, paramsitem);
				AnimationSet animationset = new AnimationSet(true);
				ScaleAnimation zoom = new ScaleAnimation(2f,1,2f,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				TranslateAnim translate = new TranslateAnim(0, 0, default_tileWidth/2, 0);
			 	animationset.setDuration(500);
			 	animationset.addAnimation(zoom);
				animationset.addAnimation(translate);
				achievemetnimg.startAnimation(animationset);
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screen_width/3); 
				params.topMargin = default_tileWidth;
				freamlayout.addView(achievement,params);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The achievement row disappears after 2 s.
						freamlayout.removeView(achievement);
					}
				},2000);

			}
			if(tile.is_longdrop == 1){
 				longtoase_pressed = true;
 				tile.longtoase = new MyView(ActivityTilesAnimDrop.this);
 				tile.longtoase.setBackgroundResource(R.drawable.tileshapelongtoast);
 				tile.setTag(((LayoutParams)tile.getLayoutParams()).topMargin);
				tile.longtoase.setTag("longtoast");
				tile.longtoase.longtoastParent = tile;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(default_tileWidth,FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.LEFT | Gravity.TOP;
				params.leftMargin = 0 ;  
				int []  location = new int[2];
				tile.getLocationOnScreen(location); 
					// The trail runs from longtoast_d above the finger to the tile's bottom: a
					// tile with top 200 and height 960, tapped at y 1100 with longtoast_d 240,
					// gets a trail at 860 that is 300 high, and actionDOWN_postion_y keeps that
					// top for the update listener.
					params.height = (int) (location[1]+tile.getHeight()-y)+longtoast_d;
					tile.actionDOWN_postion_y = (int)y-longtoast_d;
					params.topMargin = tile.actionDOWN_postion_y;
				params.leftMargin = location[0];
				
				tileslayout.addView(tile.longtoase, params);
				
				 // A ring_light dot sits a quarter lane width above the trail's top, centred in
				 // the lane, and plays the shared growing-ring animation.
				 tile.dot = new MyView(ActivityTilesAnimDrop.this);
				 tile.dot.setBackgroundResource(R.drawable.ring_light);
				 FrameLayout.LayoutParams params_dot = new FrameLayout.LayoutParams(default_tileWidth/4, default_tileWidth/4);
				 params.gravity = Gravity.LEFT | Gravity.TOP;
				 params_dot.topMargin = (params.topMargin-default_tileWidth/4);
				 params_dot.leftMargin = location[0]+default_tileWidth/2-default_tileWidth/8;
				tileslayout.addView(tile.dot, params_dot);
				 tile.dot.setAnimation(dotanimationSet);
				 dotanimationSet.start();
				 
				 // Linking the dot to the trail lets the move and lift handlers remove both
				 // starting from the trail alone.
				 tile.longtoase.dot = tile.dot;
				 longtiletoastList.add(tile.longtoase);
				 }else{
					 if (is_running) {
						 score++;
						 changescore(score);
					}
				 }
			soundtiles(tile.soundlist);
		}else{ 
				// An empty tap only ends the game while running, so taps while paused are ignored
				// here.
				if (is_running) {
					is_running = false; 
					showgameoverNOPRED(x, y);
				}
		} 
	}
	/**
	 * Handles an unpressed tile leaving the screen: every tile's animator is paused, each tile is
	 * swapped for the one replaceSELF returns for its window position, keeping its list slot,
	 * notes and melody index, and each replacement slides to translationY minus the missed tile's
	 * height over 500 ms. When the first slide ends, the first tile blinks and either a revive is
	 * offered or the result overlay follows after 1.5 s.
	 */
	private void showgameoverPASS(MyTiles tile) {
		// revive_counter rises here and again in preparerevive: first miss 1, revive 2, second
		// miss 3, so a second miss after a revive goes straight to the result overlay.
		revive_counter++;
		int dis = tile.getHeight();
		tile.getLocationOnScreen(new int[2]);

		// freeze every tile in place and shift all of them back up by the missed tile's height
		for (int i = 0; i < tileviewList.size(); i++) {
			MyTiles tile1 = tileviewList.get(i);
			tile1.animator.pause();
			int[] location = new int[2];
			tile1.getLocationInWindow(location);
			final MyTiles lasttile = tile1.replaceSELF(location, default_tileWidth, default_tileHeight);
			lasttile.soundlist = tile1.soundlist;
			lasttile.melody_index = tile1.melody_index;
			tileviewList.set(i, lasttile);
			ObjectAnimator rsa = ObjectAnimator.ofFloat(lasttile, "translationY", -dis);
			rsa.setDuration(500);
			rsa.start();
			soundstop();
			if (i ==0) {
				rsa.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// Alpha 1, 0, 1 over 200 ms with repeat count 3 runs four times, 800 ms of
						// blinking.
						final ObjectAnimator alphatiles = ObjectAnimator.ofFloat(lasttile, "alpha", 1,0,1);
						alphatiles.setDuration(200);
						alphatiles.setRepeatCount(3);
						alphatiles.start();
						// A revive is offered only after at least two achievements and while
						// revive_counter is below 2.
						if (song_achievement > 1 && revive_counter<2) {
							
							final Dialog dialog = showContinueDialog();
							RelativeLayout revive = (RelativeLayout) dialog.getWindow().findViewById(
									R.id.revive); 
							revive.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									preparerevive(0);
								}
							});
						} else {
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {

									addgameoverframelayout();

								}
							}, 1500);
						}

					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}
				});

			}

		}
	}
	
	int  revive_counter=0;
	/**
	 * Ends play after an empty tap: notes are stopped, every tile paused and the tapped lane
	 * flashed, then a revive or the result overlay follows. This path does not raise
	 * revive_counter itself, so only preparerevive counts its revives and two empty-tap revives
	 * fit before the limit.
	 */
	private void showgameoverNOPRED(float x, float y) {
		soundstop();
		pauseANIM(); 
		// flash the lane where the empty tap landed
		LinearLayout boom =  new LinearLayout(ActivityTilesAnimDrop.this);
		boom.setBackgroundColor(Color.rgb(252,59,105));
		LayoutParams params = new LayoutParams(default_tileWidth, default_tileHeight*2);
		params.gravity = Gravity.START | Gravity.TOP;
		params.leftMargin = getleftindex(x)*default_tileWidth;
		// The flash block is two rows high, centred vertically on the tap, and lies on the
		// background layer behind the tiles.
		params.topMargin = (int) y-default_tileHeight;
		circularlayout.addView(boom,params);

		ObjectAnimator flash_animator = ObjectAnimator.ofFloat(boom,
				"alpha", 1f,0f);
		// Four 200 ms fades from opaque to clear.
		flash_animator.setDuration(200);
		flash_animator.setRepeatCount(3);
		flash_animator.start();
		if (song_achievement > 1 && revive_counter<2) {
			final Dialog dialog = showContinueDialog();
			RelativeLayout revive = (RelativeLayout) dialog.getWindow().findViewById(
					R.id.revive);
			revive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					preparerevive(1); 
				}
			});
		} else {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					addgameoverframelayout();

				}
			}, 1500);
		}
	}
	private void soundstop(int sound_id){
		List<int[]> sound_dop_stop = new ArrayList<int[]>();
		sound_dop_stop.add(new int[] { sound_id, 0, 0, });	 
		soundtiles(sound_dop_stop);
	}
	/**
	 * Both soundstop forms play fixed sound ids with zero delay through soundtiles.
	 */
	private void soundstop( ) {
		List<int[]> stop = new ArrayList<int[]>();
		stop.add(new int[] { 45, 0, 0, });	 
		stop.add(new int[] { 49, 0, 0, });	 
		soundtiles(stop);
	}
	/**
	 * Replaces tileviewList[index] with an unpressed tile carrying the start label. Tapping it
	 * restarts every tile. Screen coordinates serve as layout margins because tileslayout fills
	 * the full-screen window from 0,0.
	 */
	private void preparerevive(int index) {
		revive_counter++;
		int[] location = new int[2];
		tileviewList.get(index).getLocationOnScreen(location);
		MyTiles tile = new MyTiles(ActivityTilesAnimDrop.this);
		tile.setBackgroundResource(R.drawable.tileshapedefault);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				tileviewList.get(index).getWidth(), tileviewList.get(index).getHeight());
		params.gravity = Gravity.START | Gravity.TOP;
		params.leftMargin = location[0];
		params.topMargin = location[1];
		tileslayout.removeView(tileviewList.get(index));
		tileslayout.addView(tile, params);

		final TextView textview = new TextView(this); 
	 	textview.setGravity(Gravity.CENTER); 
		textview.setTextColor(Color.YELLOW); 
		textview.setTextSize(20); 
		textview.setText(getString(R.string.startgame));
		FrameLayout.LayoutParams	params_mark = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		tile.addView(textview,params_mark);
		
		
		tile.soundlist = tileviewList.get(index).soundlist;
		tile.melody_index = tileviewList.get(index).melody_index;
		tileviewList.set(index, tile);
 
		// tapping the revive tile restarts all tiles from their current positions
		tile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Every tile, the revive tile included, is swapped again and marked pressed, so
				// none of the current tiles can end the game; as each one leaves the screen,
				// addTiles brings a fresh unpressed tile.
				is_running = true;   
				int recover_times = 800;
				// Since durations come from translatetime, these branches only decide whether it
				// drops: below 800 it stays, and at 800 or more it drops by reduce_interval,
				// except at exactly 800 in the first lap.
				int time_letter = translatetime<800?translatetime:0;
				for(int i = 0;i<tileviewList.size();i++){
					MyTiles replace = tileviewList.get(i);
					int []  location = new int[2];
					replace.getLocationOnScreen(location);
					final MyTiles	tile =	 replace.replaceSELF(location,default_tileWidth, default_tileHeight);
					tile.is_pressed = 1;
					tile.setBackgroundResource(R.drawable.tileshapedefaulttiped);
					tile.soundlist=tileviewList.get(i).soundlist;
					tile.melody_index=tileviewList.get(i).melody_index;
					tileviewList.set(i, tile);

					 
					int distance = 0;
					if(location[1]>=0){
						distance = screen_height-location[1];
					}else{
						distance = screen_height+Math.abs(location[1]);
					}
					if(counter_times<1){
						if(time_letter!=0){
							starTranslateAnim(tile, distance, recover_times);
						}else{
						starTranslateAnim(tile, distance, translatetime>recover_times?(translatetime = translatetime-reduce_interval):recover_times);
						}
					}else{
						
						if(time_letter!=0){
							starTranslateAnim(tile, distance, recover_times);
						}else{
							starTranslateAnim(tile, distance, translatetime>500?(translatetime = translatetime-reduce_interval):500);
						}
						
					}
				}
			}
		});
	}
	
	/**
	 * Builds and shows the revive dialog, which cannot be cancelled; the caller wires its revive
	 * button. Icons are crowns above two achievements and diamonds otherwise, and the text is a
	 * count from melodysize and the lowest tile's melody index: with 90 entries, two achievements
	 * and a lowest tile at index 70 it reads 20. Values other than 2 to 5 leave icons and text as
	 * the layout defines them.
	 */
	private Dialog showContinueDialog() {
		Dialog alertDialog = new Dialog(this, R.style.CustomDialogStyle);
		Window window = alertDialog.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		alertDialog.setCancelable(false);
		 window.setContentView(R.layout.alter_diaglo_medical);
		alertDialog.setCanceledOnTouchOutside(false);
		LayoutInflater.from(ActivityTilesAnimDrop.this).inflate(R.layout.alter_diaglo_medical, null);
		ImageView achievement1 = (ImageView)  window.findViewById(R.id.achievement_img1);
		ImageView achievement2 = (ImageView)  window.findViewById(R.id.achievement_img2);
		ImageView achievement3 = (ImageView)  window.findViewById(R.id.achievement_img3);
		TextView achievement_text = (TextView)  window.findViewById(R.id.achievement_text);
		RelativeLayout revive = (RelativeLayout) window.findViewById(R.id.revive);
		
		int  crownormountain=0;
		crownormountain =  song_achievement>2?R.drawable.crownyel:R.drawable.diamondyel;
		
		 switch (song_achievement) {
		case 2:
			achievement1.setVisibility(View.VISIBLE);
			achievement1.setBackgroundResource(crownormountain);
			achievement2.setVisibility(View.VISIBLE);
			achievement2.setBackgroundResource(crownormountain);
			achievement3.setVisibility(View.VISIBLE);
			achievement3.setBackgroundResource(crownormountain);
			achievement_text.setText(String.valueOf(melodysize-tileviewList.get(0).melody_index));
			
			break;
		case 3:
			achievement1.setVisibility(View.VISIBLE);
			achievement1.setBackgroundResource(crownormountain);
			achievement_text.setText(String.valueOf(melodysize/3+(melodysize-tileviewList.get(0).melody_index)));
			
			break;
		case 4:
			achievement1.setVisibility(View.VISIBLE);
			achievement1.setBackgroundResource(crownormountain);
			achievement2.setVisibility(View.VISIBLE);
			achievement2.setBackgroundResource(crownormountain);
			achievement_text.setText(String.valueOf(melodysize*2/3-tileviewList.get(0).melody_index));
			
			break;
		case 5:
			achievement1.setVisibility(View.VISIBLE);
			achievement1.setBackgroundResource(crownormountain);
			achievement2.setVisibility(View.VISIBLE);
			achievement2.setBackgroundResource(crownormountain);
			achievement3.setVisibility(View.VISIBLE);
			achievement3.setBackgroundResource(crownormountain);
			achievement_text.setText(String.valueOf(melodysize-tileviewList.get(0).melody_index));
			break;
		default:
			break;
		}
		
		
		alertDialog.show();
		return alertDialog;
	}
private void  addgameoverframelayout( ) {
			// Opens a result overlay that swallows every touch; its menu button closes the screen
			// and its ref button restarts the song on this screen.
			soundstop( 7);
			final FrameLayout gameoverlayout =  new FrameLayout(ActivityTilesAnimDrop.this);
			gameoverlayout.setBackgroundColor(Color.WHITE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = 0;
			params.topMargin = 0;
			freamlayout.addView(gameoverlayout,params);
			
			FrameLayout gamecircularlayout =  new FrameLayout(ActivityTilesAnimDrop.this);
			gamecircularlayout.setBackgroundResource(R.drawable.circularshape_overtopbg);
			FrameLayout.LayoutParams paramsc= new FrameLayout.LayoutParams(
					screen_height*2, screen_height*2);
			paramsc.gravity = Gravity.LEFT | Gravity.TOP;
			// The circle is twice the screen height wide, centred horizontally, with its bottom at
			// two thirds of the height: on 1080 x 1920 it is 3840 px, left -1380, top -2560 and
			// bottom 1280.
			paramsc.leftMargin = -(screen_height-screen_width/2);
			paramsc.topMargin = -(screen_height*2-screen_height*2/3);
			gameoverlayout.addView(gamecircularlayout,paramsc );
			
			
			TextView title = new TextView(ActivityTilesAnimDrop.this);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.WHITE);
			title .setTextSize(20);
			title.setText(songname);
			 FrameLayout.LayoutParams	params_space_mask = new FrameLayout.LayoutParams(
 				  FrameLayout.LayoutParams.MATCH_PARENT,
 				  screen_height/10);	 
			 params_space_mask.topMargin = screen_height/10;
			 gameoverlayout.addView(title, params_space_mask);
			 
	 		 
	 		ImageView achievement_img1 = new ImageView(ActivityTilesAnimDrop.this);
	 		FrameLayout.LayoutParams paramsAchievment_1 = new FrameLayout.LayoutParams(
	 				screen_width/5, screen_width/5); 
	 		paramsAchievment_1.topMargin =  screen_height/5;
	 		paramsAchievment_1.leftMargin = screen_width/5;
	 		gameoverlayout.addView(achievement_img1,paramsAchievment_1);
	 		
	 		ImageView achievement_img2 = new ImageView(ActivityTilesAnimDrop.this);
	 		FrameLayout.LayoutParams paramsAchievment_2 = new FrameLayout.LayoutParams(
	 				screen_width/5, screen_width/5); 
	 		paramsAchievment_2.topMargin =  screen_height/5;
	 		paramsAchievment_2.leftMargin = screen_width*2/5;
	 		gameoverlayout.addView(achievement_img2,paramsAchievment_2);	
	 		
	 		ImageView achievement_img3 = new ImageView(ActivityTilesAnimDrop.this);
	 		FrameLayout.LayoutParams paramsAchievment_3 = new FrameLayout.LayoutParams(
	 				screen_width/5, screen_width/5); 
	 		paramsAchievment_3.topMargin =  screen_height/5;
	 		paramsAchievment_3.leftMargin = screen_width*3/5;
	 		gameoverlayout.addView(achievement_img3,paramsAchievment_3); 
	 		
	 		
	 		int grayormountain = 0;
	 		// Gray crowns back more than three achievements and gray diamonds fewer; the switch
	 		// then lights as many icons as the current tier holds, so 2 lights two diamonds, 5
	 		// lights two crowns beside a gray one, and values above 6 light all three crowns.
	 		grayormountain = song_achievement>3?R.drawable.crowngray:R.drawable.diamondgray;
	 		
	 		achievement_img1.setBackgroundResource(grayormountain);
	 		achievement_img2.setBackgroundResource(grayormountain);
	 		achievement_img3.setBackgroundResource(grayormountain);
	 		switch (song_achievement) {
			case 0:
				break;
			case 1:
				achievement_img1.setBackgroundResource(R.drawable.diamondyel);
				break;	
			case 2:
				achievement_img1.setBackgroundResource(R.drawable.diamondyel);
				achievement_img2.setBackgroundResource(R.drawable.diamondyel);
				break;
			case 3:
				achievement_img1.setBackgroundResource(R.drawable.diamondyel);
				achievement_img2.setBackgroundResource(R.drawable.diamondyel);
				achievement_img3.setBackgroundResource(R.drawable.diamondyel);
				break;
			case 4:
				achievement_img1.setBackgroundResource(R.drawable.crownyel);
				break;	
			case 5:
				achievement_img1.setBackgroundResource(R.drawable.crownyel);
				achievement_img2.setBackgroundResource(R.drawable.crownyel);
				break;
			case 6:
				achievement_img1.setBackgroundResource(R.drawable.crownyel);
				achievement_img2.setBackgroundResource(R.drawable.crownyel);
				achievement_img3.setBackgroundResource(R.drawable.crownyel);
				break;
			default:
				achievement_img1.setBackgroundResource(R.drawable.crownyel);
				achievement_img2.setBackgroundResource(R.drawable.crownyel);
				achievement_img3.setBackgroundResource(R.drawable.crownyel);
				break;
			}
	 		
	 		
	 		TextView mash_digit = new TextView(ActivityTilesAnimDrop.this);
	 		mash_digit.setGravity(Gravity.CENTER);
	 		mash_digit.setTextColor(Color.WHITE);
	 		mash_digit .setTextSize(100);
	 		mash_digit.setText(String.valueOf(score));
	 		 FrameLayout.LayoutParams	params_space_digit = new FrameLayout.LayoutParams(
	  				  FrameLayout.LayoutParams.MATCH_PARENT,
	  				screen_height/5);	 
			 params_space_digit.topMargin = screen_height/10*3;
			 gameoverlayout.addView(mash_digit, params_space_digit);
			 
			 TextView standard = new TextView(ActivityTilesAnimDrop.this);
			 standard.setGravity(Gravity.CENTER);
			 standard.setTextColor(Color.WHITE);
			 standard .setTextSize(20);
			 standard.setText(getString(R.string.bestscore)+" "+String.valueOf(score));
			 FrameLayout.LayoutParams params_space_standard = new FrameLayout.LayoutParams(
	  				  FrameLayout.LayoutParams.MATCH_PARENT,screen_height/10);	 
			 params_space_standard.topMargin = screen_height/2;
			 gameoverlayout.addView(standard, params_space_standard);
			
			 // swallow touches so the game underneath cannot be played
			 gameoverlayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			 TextView velocity = new TextView(ActivityTilesAnimDrop.this);
			 velocity.setGravity(Gravity.CENTER);
			 velocity.setBackgroundResource(R.drawable.shape_velocitybg);
			 velocity.setTextColor(Color.WHITE);
			 velocity .setTextSize(20);
			 // The speed figure is 10000 / translatetime: 10.00 at the starting 1000 ms and 20.00
			 // at the 500 ms floor.
			 float vl = (10000f/translatetime);
			 velocity.setText(getString(R.string.heightvelocity)+" "+String.format("%.2f", vl));
			 FrameLayout.LayoutParams params_space_velocity = new FrameLayout.LayoutParams(
	  				  FrameLayout.LayoutParams.MATCH_PARENT,screen_height/20);	 
			 params_space_velocity.topMargin = screen_height*2/3+screen_height/20;
			 gameoverlayout.addView(velocity, params_space_velocity);
			 
			 
			 Button menu = new Button(ActivityTilesAnimDrop.this);
			 menu.setBackgroundResource(R.drawable.dialogbutton_menu);
			 FrameLayout.LayoutParams paramsfl = new FrameLayout.LayoutParams(
	 				 screen_width/8,screen_width/8);
			 paramsfl.leftMargin = screen_width/12;
			 paramsfl.topMargin = screen_height - screen_width/5;
			 gameoverlayout.addView(menu, paramsfl);
			 menu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			 
			 final Button ref = new Button(ActivityTilesAnimDrop.this);
			 ref.setBackgroundResource(R.drawable.dialogbutton_ref);
			 FrameLayout.LayoutParams paramsfl1 = new FrameLayout.LayoutParams(
	 				 screen_width/8,screen_width/8);
			 paramsfl1.leftMargin = screen_width/2-screen_width/16;
			 paramsfl1.topMargin = screen_height - screen_width/5;
			 gameoverlayout.addView(ref, paramsfl1);
			 
			 Button share = new Button(ActivityTilesAnimDrop.this);
			 share.setBackgroundResource(R.drawable.dialogbutton_share);
			 FrameLayout.LayoutParams paramsfl2 = new FrameLayout.LayoutParams(
	 				 screen_width/8,screen_width/8);
			 paramsfl2.leftMargin = screen_width -screen_width/12-screen_width/8;
			 paramsfl2.topMargin = screen_height - screen_width/5;
			 gameoverlayout.addView(share, paramsfl2);
			 
			 // restart the song from the beginning
			 ref.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Restart clears the list, score, melody index, achievements and revives, sets
					// the speed back to 1000 ms, then rebuilds seven still tiles and the start
					// listener as onResume does; clearing the list first is what lets prepareTiles
					// add again.
					tileviewList.clear();
					score = 0;
					score_view.setText(String.valueOf(score));
					sounbackadd_c = 0;
					song_achievement = 0;
					revive_counter = 0;
 					tileslayout.removeAllViews();
					freamlayout.removeView(gameoverlayout);
 					tileslayout.setFocusable(true);
 					translatetime = 1000;
 					 for(int i=0;i<7;i++){
 						 prepareTiles();
 					 }
 	 				firstTilesSetListener();
				}
			});
	}
	/**
	 * Pauses each tile's animator; tiles that have not started yet have none and are skipped.
	 */
	private void pauseANIM() {
		synchronized (tileviewList) {
			for (MyTiles tile : tileviewList) {
				if(tile.animator!=null){
					tile.animator.pause();
				}
			}
		}
	}

	/**
	 * Shows n in the score strip and replays the 1.2x pulse.
	 */
	private void changescore(int n) {
		score_view.setText(String.valueOf(n));
		score_view.startAnimation(scale_note_Animation);
	}

	/**
	 * Routes touches on the tile layer: each down judges the pointer that went down, so several
	 * fingers can tap different lanes; moves matter only during a hold and use pointer index 0,
	 * the action index of a move event; each up releases holds through actionUP and
	 * getlongtoastUP. Returning true keeps the layer receiving the rest of each gesture.
	 */
	private class tileslayoutOnTouchLisner implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int pos = event.getActionIndex();  
			event.getPointerId(pos); 
			int action = event.getActionMasked(); 
			switch (action) { 
			case MotionEvent.ACTION_DOWN:
				actionDOWN(event.getX(pos), event.getY(pos));
				break; 
			case MotionEvent.ACTION_MOVE:	 
				if(longtoase_pressed){
					getlongtoastMove(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
				}
			
				break; 
			case MotionEvent.ACTION_POINTER_DOWN:
				actionDOWN(event.getX(pos), event.getY(pos));
				break;
		   
			case MotionEvent.ACTION_UP:	
				actionUP(event.getX(pos), event.getY(pos));
				getlongtoastUP(event.getX(pos), event.getY(pos));
				break; 
			case MotionEvent.ACTION_POINTER_UP:
						actionUP(event.getX(pos), event.getY(pos));
						getlongtoastUP(event.getX(pos), event.getY(pos));
				break;
			}
			return true;
		}
	}

	/**
	 * Loops while timer_looper is set and, while play runs, posts a step to the UI thread each
	 * time the tick grows; the step lifts each view in circularList by circular_movestep px and
	 * moves any view fully above the top to a random x and a y from half to one and a half screen
	 * heights.
	 */
	private class GameThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (timer_looper) {
				if(!is_running){
					continue;
				}
				if (is_running) {
					endtime =  System.nanoTime();
					// circular_tick counts whole 2-s intervals since begintime. The UI step is posted only
					// when circular_tick grows, so the views in circularList rise circular_movestep px every 2
					// s.
					long	circular_tick = (endtime-begintime)/circularInterval;
					    if(circular_tick>Circulartimer_period){
				      Circulartimer_period = circular_tick;
				      runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for(FrameLayout view:circularList){
								random.nextInt(100);
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
								params.topMargin -= circular_movestep;
								if(params.topMargin<-view.getHeight()){
									params.topMargin = screen_height/2+random.nextInt(screen_height);
									params.leftMargin = random.nextInt(screen_width);
								}
								circularlayout.updateViewLayout(view, params);
							}
						}
					});
					}
				}
			}
		}
	}

}
