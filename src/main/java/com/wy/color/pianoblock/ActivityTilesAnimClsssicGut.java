/*
 * Runs one song as a four-column falling-tile game. The launching intent passes the song's melody
 * list, and each entry becomes a tile stacked above the previous one. Each tile slides down under
 * an ObjectAnimator whose speed rises slowly as tiles are added. Touches on the tile layer are
 * hit-tested against the falling tiles: a hit marks the tile pressed, scores it and plays its
 * notes through the application's MIDI receiver, while a miss, or an unpressed tile reaching the
 * bottom, ends the run. A failed run may be revived against a value stored in the song database;
 * otherwise a result overlay saves a better grade, score and speed and offers menu, restart and
 * share. The shared tile list, the speed field translatetime and the static melody cursor tie
 * these paths together, and onResume must build the tile stack before the bottom tile's start
 * listener is set.
 */
package com.wy.color.pianoblock;

import app.util.DebugLogger;
import android.Manifest;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dynamitechetan.flowinggradient.FlowingGradientClass;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.selronia.javax.sound.midi.InvalidMidiDataException;
import jp.selronia.javax.sound.midi.ShortMessage;

/**
 * The activity owns the whole game, and all views are built in code. The four public static
 * counters outlive a single screen; every other field belongs to this instance.
 */
@SuppressLint("NewApi")
public class ActivityTilesAnimClsssicGut extends Activity
{

	AnimationDrawable anim;
	int animation_end_position;
	private MyiApplication application;
	private FrameLayout circularlayout;
	private FrameLayout freamlayout;
	private FrameLayout tileslayout;
	private FrameLayout scorelayout;
	long past_sqe_num;
	int falling_star_width;
	int falling_star_height;

	HashMap<Integer, ArrayList<int[]>> backmelody;

	List<ArrayList<int[]>> melody;
	private int id;
	// 记录是按了LongTiles
	boolean longtoase_pressed = false;
	private String table;
	private boolean lock;
	private String nameid;
	private int switch_last;
	private String name;

	long[] pattern =
	{ 10, 200 };

	CallbackManager callbackManager;

	/**
	 * Full display size from getRealMetrics, read once in onCreate. Most sizes below are fractions
	 * of these two values.
	 */
	private int screen_height;
	private int screen_width;
	private float velocity_f;

	/**
	 * System.nanoTime() stamp taken by drop_start; GameThread measures its two-second slots from
	 * it.
	 */
	public long begintime;

	private List<MyFrameLayout> piano_key_list = Collections.synchronizedList(new ArrayList<MyFrameLayout>());
	private List<MyFrameLayout> piano_add_animation_list = Collections
			.synchronizedList(new ArrayList<MyFrameLayout>());

	private List<Backsound_block> backmelody_list = Collections.synchronizedList(new ArrayList<Backsound_block>());
	private ArrayList<MyFrameLayout> bottom_key_list = new ArrayList<MyFrameLayout>();
	private ArrayList<Bitmap> recory_bitmap = new ArrayList<Bitmap>();

	private ArrayList<Bitmap> drop_bitmapsl = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> drop_bitmapsr = new ArrayList<Bitmap>();

	private boolean is_end;

	private int note_front;
	String songname;
	private boolean[] havePlayed = new boolean[22];
	private boolean can_addtile = true;
	private boolean is_running = false;
	private boolean timer_looper = false;
	private int musical_note_melodic_counter = 0;
	private int pressed_block_up;
	private int pressed_block_down;
	private int score;

	/**
	 * Derived in onCreate from the display; for example, a 1920 px tall screen gives block_height
	 * 128.0 and screen_height_half 960.
	 */
	private int block_width;
	private double block_height;
	private int screen_height_half;
	private int bottom_key_height;
	/**
	 * Overwritten from the intent extra note_space_time, with 500 when the extra is absent.
	 */
	private int note_space = 300;
	private long animation_time = 800;

	private int[] drawable_star_big =
	{ R.drawable.start3, R.drawable.start4 };
	int[] drawable_fallingstars =
	{ R.drawable.falling_star1, R.drawable.falling_star2, R.drawable.falling_star3, R.drawable.falling_star4,
			R.drawable.falling_star5 };

	private int screen_width_half;

	int gread = 0;

	private int in_database_gread;

	private int in_database_data;

	private int over_line;

	private int mini_tileslength;

	private int speed_width;
	private int speed_height;

	private int progress_max;

	int lifesize;

	private boolean is_shautdown = false;

	int lifeview_top;

	int lifeview_left;

	private int[] pressedkey;

	Handler handler_show_inmob;

	private int bpm;

	private Handler move_handler;

	/**
	 * These counters are static, so their values carry over to the next instance of this screen
	 * unless a path resets them.
	 */
	public static int sounback_c = 0;
	public static int start_c = 0;
	/**
	 * Index of the next melody entry to turn into a tile. It is static, so it outlives this
	 * activity. It is reset to 0 when the screen is created, when the melody wraps and by the exit,
	 * menu and restart paths.
	 */
	public static int sounbackadd_c = 0;
	public static int startadd_c = 0;

	int[] sound_dao =
	{ 24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97 };
	int[] sound_ruo =
	{ 26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99 };
	int[] sound_mi =
	{ 28, 40, 52, 64, 76, 88, 100 };
	int[] sound_fa =
	{ 29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102 };
	int[] sound_sao =
	{ 31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104 };
	int[] sound_la =
	{ 33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106 };
	int[] sound_xi =
	{ 35, 47, 59, 64, 71, 83, 95, 107 };

	/**
	 * Stays at Long.MAX_VALUE until a drop start time is recorded; drop_start resets the related
	 * flags.
	 */
	public long begindrop_time = Long.MAX_VALUE;
	// 下落开始
	boolean is_begindrop = false;
	boolean is_backsounbegin = false;

	public long endtime = 0;

	int sdk = android.os.Build.VERSION.SDK_INT;

	long tomer_drop_counter = 0;

	int note_length;

	boolean auto_sound = true;

	/**
	 * A tile is one column wide, and its base height is a quarter of the screen; a 1080x1920
	 * display gives 270x480. Longer tiles are whole multiples of the base height, up to three.
	 */
	int default_tileWidth;
	int default_tileHeight;

	/**
	 * Not assigned in the shown methods; GameThread instances are created directly by drop_start.
	 */
	Runnable GAME_THREAD;
	String[] yuepu_string_backed;
	String[] yuepu_string_melodic;
	int animadelay;

	int bucuo;
	int gold_num;
	int perfact;
	int rulor;
	int soso;
	int star_num;

	int rulor_c = 0;

	private List<MyFrameLayout> speedlist = new ArrayList<MyFrameLayout>();

	List<MyFrameLayout> over = new ArrayList<MyFrameLayout>();

	int miss_animtion_time = 300;

	ArrayList<View> gameoverviews = new ArrayList<View>();
	boolean show_over = false;

	List<MyFrameLayout> starview = new ArrayList<MyFrameLayout>();

	int zoom_xd;

	int longtoast_d;

	int perfact_score = 1;

	/**
	 * Circulartimer_period holds the last two-second slot GameThread has handled, so each slot
	 * triggers one UI update.
	 */
	long timer_period = 0;
	long move_period = 0;
	long UItimer_period = 0;
	long Circulartimer_period = 0;
	long Logic_period = 0;
	long backmelody_add_period = 0;
	int speed;

	int is_congorover = 1;

	/**
	 * Shared generator for columns, decoration sizes and respawn positions; created in onCreate,
	 * so the start of onCreate runs before anything draws from it.
	 */
	private Random random;

	/**
	 * Milliseconds a tile needs to fall one screen height. It starts at 1000 and drops by about 1
	 * ms per added tile: down to 750 during the first pass through the melody, then toward 300
	 * once it has wrapped. The result page saves 10000 / translatetime as the speed.
	 */
	int translatetime = 1000;

	/**
	 * The falling tiles in the order they were added, so index 0 is the lowest. The UI thread and
	 * animator callbacks read it, and compound steps lock on it.
	 */
	private List<MyTiles> tileviewList = Collections.synchronizedList(new ArrayList<MyTiles>());

	int speedInterval = 750000;

	/**
	 * Length of one GameThread slot in nanoseconds: 2,000,000,000 ns is 2 s.
	 */
	int circularInterval = 2000000000;

	/**
	 * Pixels each view in circularList moves up per GameThread slot.
	 */
	int circular_movestep = 1;

	/**
	 * Views that GameThread drifts upward and respawns.
	 */
	List<FrameLayout> circularList = new ArrayList<FrameLayout>();

	/**
	 * Hold bars currently on the board, searched by get_longtoast and trimmed when a hold ends.
	 */
	List<MyView> longtiletoastList = new ArrayList<MyView>();

	int inc_animationtime = 0;

	/**
	 * Grade of the run: 1 to 3 are diamonds earned by melody progress, and 4 to 6 are crowns
	 * earned at fixed tile speeds. addgameoverframelayout draws it and saves it when it beats the
	 * stored grade.
	 */
	int song_achievement = 0;
	// 歌曲成就变更片段
	int song_achievement_space = 1;
	// 判断是否显示Continewu dialog
	int revive_counter = 0;
	/**
	 * Number of melody entries, set from the intent; actionDOWN uses it to spot the last entry.
	 */
	int melodysize;

	int score_perfact;

	float score_animation_translate;
	AnimationSet dotanimationSet, dotanimationSet1;
	Animation scale_tiledot_Animation, scale_note_Animation;

	List<MyView> removedtiles_line = new ArrayList<MyView>();
	List<MyView> removedtiles_dot = new ArrayList<MyView>();

	List<MyTiles> removedtiles = new ArrayList<MyTiles>();

	List<MyView> removedtile_ring = new ArrayList<MyView>();

	/**
	 * How many times the melody cursor has wrapped past the last entry. Zero means the first pass,
	 * and anything higher switches to endless-mode speed rules and crown icons.
	 */
	int counter_times = 0;

	boolean is_levelup = false;

	boolean is_hightset = false;

	TextView score_view;

	TextView song_view;

	int upgold_num;

	Vibrator vibrator;

	boolean started = false;

	/**
	 * Set on the first melody wrap.
	 */
	boolean speedtime = false;

	/**
	 * Counts every tile added by prepareTiles or addTiles.
	 */
	int add_counter = 0;

	/**
	 * Amount subtracted from translatetime per tile. addTiles sets it to 0 or 1 in endless mode,
	 * so the speed drops every other tile there.
	 */
	int reduce_interval = 1;
	int counter_translatetime = 1;
	/**
	 * Column of the last tile placed, so getleftRnadom can avoid repeating it.
	 */
	int the_past_left = 0;
	int move_step_px = 2;
	/**
	 * Request code 345 is the one the share dialog callback is registered under, so only that
	 * result is forwarded to the callback manager. Request code 10 comes from the chooser that may
	 * attach an image and adds one to the stored value only on RESULT_OK. Request code 33 adds one
	 * whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		DebugLogger.log("resultCode ========" + resultCode);
		DebugLogger.log("requestCode ========" + requestCode);
		if (requestCode == 345 && callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == 10)
		{
			addmedical();
		}
		if (requestCode == 33)
		{
			addmedical();
		}

	}

	/**
	 * Opens the song database in the app's files directory, reads column mm of row _id 0 in table
	 * hh, and writes that value plus one back. A "+1" toast confirms it. The row with _id 0 must
	 * already exist, because the cursor is read right after moveToFirst.
	 */
	private void addmedical()
	{
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase
				.openOrCreateDatabase(this.getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);

		Cursor cursor = sqLiteDatabase.rawQuery("select * from hh where _id=0", null);
		cursor.moveToFirst();
		int int1 = cursor.getInt(cursor.getColumnIndex("mm"));
		sqLiteDatabase.execSQL("update hh set mm = '" + (int1 + 1) + "' where _id=0");
		cursor.close();
		sqLiteDatabase.close();
		Toast.makeText(this, "+1", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the whole screen before any tile exists. Sizes come from the real display metrics.
	 * The layers are added in z-order: decorations, gradient, column dividers, tile layer, then
	 * the score strip. The song and its stored records are read from the intent last. Tiles are
	 * created later, in onResume.
	 */
	@SuppressWarnings("unused")
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		sounbackadd_c = 0; // each new screen plays the song from its start
		// If the application object reports it is not live, the launcher screen is started and this
		// process is killed.
		if (!((MyiApplication) getApplication()).isPermissionGranted())
		{
			Intent intent = new Intent(getApplicationContext(), ActivityEduSoftMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		// Below API 16 the window flag hides the status bar; the immersive system UI flags that
		// follow cover newer releases and are applied again in onWindowFocusChanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{// 4.1版以下
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		if (!((MyiApplication) getApplication()).isPermissionGranted())
		{
			Intent intent = this.getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// 加入到Activity栈
			MyiApplication myiApplication = (MyiApplication) this.getApplication();
			myiApplication.resetActivities();
			myiApplication.getActivities().add(this);
		}

		// Only lowers the music volume, never raises it. The cap is 70 % of the maximum in integer
		// math: a maximum of 15 gives 15*7/10 = 10, so a volume of 12 drops to 10 and 8 stays.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		int progress_set = max * 7 / 10;

		if (progress > progress_set)
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress_set, -100);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Real metrics include the hidden navigation bar area, matching the full-screen immersive
		// layout set above.
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
		screen_height = metrics.heightPixels;

		falling_star_width = (int) (screen_height * 0.24444444477558136);
		falling_star_height = (int) (screen_height * 0.03888889029622078);

		block_height = screen_height * 0.06666667014360428;

		// Integer math before the float store: 1920 * 300 / 1080 = 533.
		score_animation_translate = screen_height * 300 / 1080;

        screen_height_half= screen_height/2;
		screen_width = metrics.widthPixels;
		screen_width_half = screen_width / 2;
		// 通过调整屏幕的宽度 设计
		block_width = screen_width / 7;

		// On a 1920 px screen: pressed_block_up = 960 + 128 = 1088, pressed_block_down = 1216,
		// bottom_key_height = 704, over_line = 1792.
		pressed_block_up = (int) (screen_height_half + block_height);
		pressed_block_down = (int) (pressed_block_up + block_height);

		bottom_key_height = screen_height - pressed_block_down;
		over_line = (int) (screen_height - block_height);

		havePlayed = new boolean[21];

		// A size written as n * screen_height / 1080 scales a size given for a 1080 px tall
		// screen; on 1920 px, speed_width is 24960 / 1080 = 23 after integer division.
		speed_width = 13 * screen_height / 1080;
		speed_height = 34 * screen_height / 1080;

		// For example 120 * 1920 * 2 / 5400 = 85 on a 1920 px screen.
		lifesize = 120 * screen_height * 2 / 5400;

		// The four column boundaries below, the tile width and the hit-testing all use this
		// quarter width, not block_width.
		default_tileWidth = screen_width / 4;
		default_tileHeight = screen_height / 4;

		longtoast_d = screen_height / 8;
		
		// Half a column. get_pressedTile accepts taps this far above a tile's top edge, which
		// makes tiles easier to hit as they fall in.
		zoom_xd = default_tileWidth/2;
		// Extra pixels added below a held tile when the hold bar's bottom is pinned to it; 36 on a
		// 1920 px screen.
		animadelay =  24 * screen_height /1280 ;
		
		random = new Random();
		score_perfact = note_length * 4;

		// Root view: everything else, including result and achievement overlays, is added to it.
		freamlayout = new MyFrameLayout(this);		

		freamlayout.setBackgroundResource(R.drawable.tilesbg);
		LayoutParams freamlayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		freamlayout.setLayoutParams(freamlayoutlp);

		setContentView(freamlayout);

		// Transparent full-screen layer for the animated decorations; showgameoverNOPRED also puts
		// its red miss flash here.
		circularlayout = new FrameLayout(this);
		circularlayout.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams circularlayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		circularlayoutlp.gravity = Gravity.LEFT | Gravity.TOP;
		circularlayoutlp.leftMargin = 0;
		circularlayoutlp.topMargin = 0;
		freamlayout.addView(circularlayout, circularlayoutlp);
		new RenderScriptGaussianBlur(this);		

		int[] shapearray =
		{ R.drawable.circularshape_0, R.drawable.circularshape_1, R.drawable.circularshape_2, R.drawable.circularshape_3,
				R.drawable.circularshape_10, R.drawable.circularshape_11 };

		// Screens up to 720 px wide get two shapes of each kind, wider ones five.
		int decoration_count;
		if (screen_width < 721)
		{
			decoration_count = 2;
		} else
		{
			decoration_count = 5;
		}

		// Rising shapes start just below the bottom edge at a random x. Each is half a column to
		// one and a half columns square. Starting c seconds apart, each floats up nearly a screen
		// height over 10 s while turning up to ±90° and fading to 30 %, and this repeats forever.
		for (int c = 0; c < decoration_count; c++)
		{
			int ower_size = random.nextInt(default_tileWidth);
			MyImageView myImageView = new MyImageView(this);
			myImageView.setBackgroundResource(shapearray[random.nextInt(6)]);

			LayoutParams imageiewlp = new LayoutParams(default_tileWidth / 2 + ower_size, default_tileWidth / 2
					+ ower_size);
			imageiewlp.gravity = Gravity.LEFT | Gravity.TOP;
			imageiewlp.leftMargin = random.nextInt(screen_width);
			imageiewlp.topMargin = screen_height;			

			circularlayout.addView(myImageView,imageiewlp);

			AnimationSet lwbottomanim1 = new AnimationSet(true);

			// Float arguments make this an absolute translation: x stays at 1 px, and y goes from
			// 0 to 100 px short of a full screen height upward.
			TranslateAnimation lwbottomtranslateAnimation = new TranslateAnimation(1, 1, 0, -screen_height + 100);
			lwbottomtranslateAnimation.setDuration(10000);
			lwbottomtranslateAnimation.setStartOffset(1000 * c );
			lwbottomtranslateAnimation.setRepeatCount(Animation.INFINITE);
			lwbottomanim1.addAnimation(lwbottomtranslateAnimation);

			int random_selet = random.nextInt(180) - 90;
			RotateAnimation rotateAnimation = new RotateAnimation(0, random_selet);
			rotateAnimation.setStartOffset(1000 * c);
			rotateAnimation.setDuration(10000);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			lwbottomanim1.addAnimation(rotateAnimation);

			AlphaAnimation alphaAnimation_bt = new AlphaAnimation(1, 0.3f);
			alphaAnimation_bt.setDuration(10000);
			alphaAnimation_bt.setRepeatCount(Animation.INFINITE);
			alphaAnimation_bt.setStartOffset(1000 * c);
			lwbottomanim1.addAnimation(alphaAnimation_bt);

			myImageView.setAnimation(lwbottomanim1);
			lwbottomanim1.startNow();
		}

		// Falling flakes mirror the rising shapes. They are an eighth to a quarter column in size,
		// start 100 px above the top and fall one screen height every 10 s.
		for (int c = 0; c <decoration_count ; c++)
		{
			int ower_size = random.nextInt(default_tileWidth/8);
			MyImageView myImageView = new MyImageView(this);
			myImageView.setBackgroundResource(R.drawable.snow_flakes_pic);
			LayoutParams imageiewlp = new LayoutParams(default_tileWidth / 8 + ower_size, default_tileWidth / 8 + ower_size);
			imageiewlp.gravity = Gravity.START | Gravity.TOP;
			imageiewlp.leftMargin = random.nextInt(screen_width);
			imageiewlp.topMargin = -100;
			circularlayout.addView(myImageView, imageiewlp);
			AnimationSet lwbottomanim1 = new AnimationSet(true);
			TranslateAnimation lwbottomtranslateAnimation = new TranslateAnimation(1, 1, 0, screen_height);
			lwbottomtranslateAnimation.setDuration(10000);
			lwbottomtranslateAnimation.setStartOffset(1000 * c);
			lwbottomtranslateAnimation.setRepeatCount(Animation.INFINITE);
			lwbottomanim1.addAnimation(lwbottomtranslateAnimation);
			int random_selet = random.nextInt(180) - 90;
			RotateAnimation rotateAnimation = new RotateAnimation(0, random_selet);
			rotateAnimation.setStartOffset(1000 * c);
			rotateAnimation.setDuration(10000);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			lwbottomanim1.addAnimation(rotateAnimation);
			AlphaAnimation alphaAnimation_bt = new AlphaAnimation(1, 0.3f);
			alphaAnimation_bt.setDuration(10000);
			alphaAnimation_bt.setRepeatCount(Animation.INFINITE);
			alphaAnimation_bt.setStartOffset(1000 * c);
			lwbottomanim1.addAnimation(alphaAnimation_bt);
			myImageView.setAnimation(lwbottomanim1);
			lwbottomanim1.startNow();
		}

		LinearLayout ALLgreyframeLayout = new LinearLayout(this);

		LayoutParams ALLgreyframeLayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ALLgreyframeLayoutlp.gravity = Gravity.LEFT | Gravity.TOP;
		ALLgreyframeLayoutlp.leftMargin = 0;
		ALLgreyframeLayoutlp.topMargin = 0;

		freamlayout.addView(ALLgreyframeLayout, ALLgreyframeLayoutlp);

		// Runs the gradient drawable on the full-screen layout with 4 s transitions, drawn above
		// the decorations and below the tiles.
		FlowingGradientClass flowingGradientClass = new FlowingGradientClass();
		flowingGradientClass.setBackgroundResource(R.drawable.trans).onLinearLayout(ALLgreyframeLayout)
				.setTransitionDuration(4000).start();
		// 之间的分割线
		FrameLayout.LayoutParams center_split_layoutparams;

		// One-pixel white dividers at x = 0, w/4, w/2 and 3w/4; for a 1080 px width these are 0,
		// 270, 540 and 810.
		for (int c = 0; c < 4; c++)
		{
			LinearLayout center_split_linelayout = new LinearLayout(this);
			center_split_linelayout.setBackgroundColor(Color.WHITE);
			center_split_layoutparams = new FrameLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
			center_split_layoutparams.gravity = Gravity.LEFT | Gravity.TOP;
			center_split_layoutparams.leftMargin = default_tileWidth * c;
			center_split_layoutparams.topMargin = 0;
			freamlayout.addView(center_split_linelayout, center_split_layoutparams);
		}

		// All tiles, hold bars, dots and score pop-ups go in this layer. Its touch listener turns
		// every board touch into a hit test, so taps are judged by position rather than by which
		// view received them.
		tileslayout = new MyFrameLayout(this);
		tileslayout.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams tileslayoutlp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tileslayoutlp1.gravity = Gravity.LEFT | Gravity.TOP;
		tileslayoutlp1.leftMargin = 0;
		tileslayoutlp1.topMargin = 0;
		tileslayout.setOnTouchListener(new tileslayoutOnTouchLisner());
		freamlayout.addView(tileslayout, tileslayoutlp1);
		// 试着获取这个view的焦点
		tileslayout.setFocusable(true);

		// Top strip, one column width tall, holding the score and the endless-mode banner.
		scorelayout = new MyTilesFrame(this);
		scorelayout.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams scorelayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, default_tileWidth);
		scorelayoutlp.gravity = Gravity.LEFT | Gravity.TOP;
		scorelayoutlp.leftMargin = 0;
		scorelayoutlp.topMargin = 0;

		freamlayout.addView(scorelayout, scorelayoutlp);

		score_view = new TextView(this);
		score_view.setGravity(Gravity.CENTER_HORIZONTAL);
		score_view.setTypeface(MyiApplication.typeface);
		score_view.setTextColor(Color.RED);
		score_view.setTextSize(25);
		LayoutParams score_view_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		score_view_layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		score_view_layoutParams.leftMargin = 0;
		score_view_layoutParams.topMargin = 5;

		scorelayout.addView(score_view, score_view_layoutParams);

		// Score pulse: grows 20 % about its centre over 300 ms; changescore starts it on each
		// score change.
		scale_note_Animation = (new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		scale_note_Animation.setDuration(300);

		// Glow for a held long tile's dot: scales to 5x about its centre in 100 ms, reverses,
		// repeats three times and fades to 60 %. The one set is shared by every dot, so starting
		// it again restarts it on all of them.
		dotanimationSet = new AnimationSet(true);
		ScaleAnimation scale_dot_anim = new ScaleAnimation(1, 5.0f, 1, 5.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha_dot_anim = new AlphaAnimation(1, 0.6f);
		alpha_dot_anim.setDuration(100);
		scale_dot_anim.setDuration(100);
		scale_dot_anim.setInterpolator(new LinearInterpolator());
		scale_dot_anim.setFillAfter(false);
		scale_dot_anim.setRepeatCount(3);
		scale_dot_anim.setRepeatMode(AnimationSet.REVERSE);
		dotanimationSet.addAnimation(scale_dot_anim);
		dotanimationSet.addAnimation(alpha_dot_anim);

		// Records from the song list arrive here. Absent extras fall back to the defaults shown,
		// so a song with no stored score or grade compares against 0 on the result page.
		Intent i = this.getIntent();
		name = i.getStringExtra("name");		
		nameid = i.getStringExtra("nameid");
		note_space = i.getIntExtra("note_space_time", 500);
		id = i.getIntExtra("_id", 0);
		bpm = i.getIntExtra("bpm", 0);
		mini_tileslength = i.getIntExtra("mini_tileslength", 0);
		in_database_data = i.getIntExtra("score", 0);
		in_database_gread = i.getIntExtra("gread", 0);
		// A song with no stored score sets the application-wide gold_full to 10, and one with a
		// score sets it to 5.
		if (in_database_data == 0)
			MyiApplication.gold_full = 10;
		else
			MyiApplication.gold_full = 5;
		lock = i.getBooleanExtra("lock", false);
		is_end = i.getBooleanExtra("is_end", false);
		switch_last = i.getIntExtra("switch_last", 0);
		note_front = i.getIntExtra("note_front", 0);
		velocity_f = i.getFloatExtra("velocity_f", 0);

		score_perfact = note_length * 4;
		/**
		 * 获取传入的序列化专辑,并初始化音乐盘键
		 */
		try
		{
			Intent intent = getIntent();
			@SuppressWarnings("unchecked")
			Bundle bundle = intent.getExtras();
			// The melody is a list of note groups; each group is the list of int arrays one tile
			// plays. Without it the screen finishes at once.
			Serializable serializable_melody = bundle.getSerializable("serial_melody");
			songname = (String) bundle.getSerializable("name");
			table = (String) bundle.getSerializable("table");

			if (serializable_melody != null)
			{
				melody = (List<ArrayList<int[]>>) serializable_melody;

				melodysize = melody.size();

				// Spacing of the three progress grades, in melody entries. For example, 90 entries
				// give 30, so tiles 30 and 60 earn grades 1 and 2 and the last entry earns grade
				// 3.
				song_achievement_space = melodysize / 3;

				song_achievement = 0;

			} else
				this.finish();

		} catch (Exception e)
		{
		}

	}

	/**
	 * Turns the next melody entry into a tile stacked directly above the topmost tile and starts
	 * it falling. A finished tile's animator calls it, so each tile leaving the bottom is replaced
	 * at the top and the stack size holds. Each call also steps the speed.
	 */
	private void addTiles()
	{
		// Past the last entry the cursor wraps to 0 and counter_times counts the pass. On the
		// first wrap only, an endless-mode banner appears in the score strip and is removed after
		// 2 s.
		if (sounbackadd_c > melody.size() - 1)
		{
			sounbackadd_c = 0;
			counter_times = counter_times + 1;
			if (counter_times == 1)
			{
				speedtime = true;
				final TextView temp_text = new TextView(this);
				temp_text.setGravity(Gravity.CENTER_HORIZONTAL);
				temp_text.setTextColor(Color.RED);
				temp_text.setTextSize(25);			
				temp_text.setText(getString(R.string.endlesstiles));
				LayoutParams temp_text_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				temp_text_layoutParams.topMargin = 100;

				scorelayout.addView(temp_text, temp_text_layoutParams);
				Handler h = new Handler();

				h.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						scorelayout.removeView(temp_text);

					}
				}, 2000);
			}
		}
		ArrayList<int[]> arrayList = melody.get(sounbackadd_c);
		final MyTiles tiles = new MyTiles(this);
		tiles.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		tiles.soundlist = arrayList;
		// The cursor moves on right away, so the parity test further down sees the index of the
		// next entry, not this one.
		tiles.melody_index = sounbackadd_c++;

		int temp_tilelength;

		// The division of the first note's third value by mini_tileslength is between ints, and
		// only the quotient becomes a float. With a base of 480 px and mini_tileslength 480, a
		// value of 960 gives ratio 2 and a 960 px tile, while 700 gives 1 and a base-height tile.
		float ratio = arrayList.get(0)[2] / mini_tileslength;
		if (ratio <= 1)
		{
			temp_tilelength = default_tileHeight;
		} else
		{
			temp_tilelength = (int) (default_tileHeight * ratio);

		}

		// Caps a tile at three base heights, 1440 px on a 1920 px screen.
		if (temp_tilelength > default_tileHeight * 3)
		{
			temp_tilelength = default_tileHeight * 3;
		}

		final LayoutParams tile_lp = new LayoutParams(default_tileWidth, temp_tilelength);
		tile_lp.gravity = Gravity.LEFT | Gravity.TOP;
		tile_lp.leftMargin = getleftRnadom() * default_tileWidth;
		tile_lp.height = temp_tilelength;
		// Stacking uses the previous tile's position on screen because that tile is already moving
		// by translationY, which its layout margins do not show. The new tile's bottom meets that
		// tile's top.
		synchronized (tileviewList)
		{

			if (tileviewList.size() > 0)
			{
				MyTiles past = tileviewList.get(tileviewList.size() - 1);

				int[] past_location = new int[2];
				past.getLocationOnScreen(past_location);

				tile_lp.topMargin = past_location[1] - temp_tilelength;

			} else
			{
				// With no tile left on the board, the new tile starts at the bottom row at base
				// height and is treated as a short tile.
				tile_lp.topMargin = screen_height - default_tileHeight;
				tile_lp.height = default_tileHeight;
				tiles.is_longdrop = 0;
			}

			tiles.setBackgroundResource(R.drawable.tileshapedefault);

			// A long tile gets its hold markings. A 2 px yellow line runs from half a column below
			// the top to half a column above the bottom. A small dot tagged "topring" marks the
			// line's top, and a ring tagged "ring" marks its bottom.
			if (tile_lp.height> default_tileHeight)
			{
				tiles.is_longdrop = 1;
				View linetoast = new View(this);
				linetoast.setBackgroundColor(Color.rgb(252, 231, 3));
				FrameLayout.LayoutParams lintoastlp = new FrameLayout.LayoutParams(2, tile_lp.height
						- default_tileWidth);
				lintoastlp.gravity = Gravity.LEFT | Gravity.TOP;
				lintoastlp.leftMargin = default_tileWidth / 2 - 1;
				lintoastlp.topMargin = default_tileWidth / 2;
				tiles.addView(linetoast, lintoastlp);
				linetoast.setTag("line");

				View topring = new View(this);
				topring.setBackgroundResource(R.drawable.circularshape_dot);
				FrameLayout.LayoutParams topringlp = new FrameLayout.LayoutParams(default_tileWidth / 8,
						default_tileWidth / 8);
				topringlp.gravity = Gravity.LEFT | Gravity.TOP;
				topringlp.leftMargin = default_tileWidth / 2 - default_tileWidth / 16;
				topringlp.topMargin = default_tileWidth / 2;
				topring.setTag("topring");
				tiles.addView(topring, topringlp);

				View ring = new View(this);
				ring.setBackgroundResource(R.drawable.shadering_001);
				FrameLayout.LayoutParams lringlp = new FrameLayout.LayoutParams(default_tileWidth / 4,
						default_tileWidth / 4);
				lringlp.gravity = Gravity.LEFT | Gravity.TOP;
				lringlp.leftMargin = default_tileWidth / 2 - default_tileWidth / 8;
				lringlp.topMargin = tile_lp.height - default_tileWidth / 2;
				ring.setTag("ring");
				tiles.addView(ring, lringlp);
			}

			tiles.setLayoutParams(tile_lp);
			tileslayout.addView(tiles, tile_lp);
			add_counter++;

			// Distance that carries the tile's top to the bottom edge; both branches equal
			// screen_height minus topMargin. For example, topMargin -480 on a 1920 px screen gives
			// 2400.
			int distance;
			if (tile_lp.topMargin >= 0)
			{
				distance = screen_height - tile_lp.topMargin;
			} else
			{
				distance = screen_height + Math.abs(tile_lp.topMargin);
			}

			// Endless-mode speed: reduce_interval alternates 0 and 1 with the cursor's parity, so
			// translatetime falls by 1 ms every other tile until it reaches 300. Tiles added on an
			// odd cursor also record translatetime - 1 as animation_time, which actionDOWN checks
			// for the crown grades.
			if (counter_times > 0)
			{

				int temp_translatetime = 0;
				if (sounbackadd_c % 2 == 0)
				{
					reduce_interval = 0;
				} else
				{
					reduce_interval = 1;
					tiles.animation_time = translatetime - 1;
				}

				if (translatetime > 300)
				{
					temp_translatetime = translatetime - reduce_interval;
					translatetime = temp_translatetime;
				} else
				{
					temp_translatetime = 300;

				}

				translatetime = temp_translatetime;

				starTranslateAnim(tiles, distance, translatetime);

			} else
			{

				// First pass: translatetime falls by 1 ms per tile, from 1000 to 999 and so on,
				// and stays at 750 once there.
				int temp_translatetime = 0;

				if (translatetime > 750)
				{
					temp_translatetime = translatetime - 1;
					translatetime = temp_translatetime;
				} else
				{
					temp_translatetime = 750;

				}

				translatetime = temp_translatetime;

				starTranslateAnim(tiles, distance, translatetime);

			}

		}
	}

	/**
	 * Builds the still starting stack, one tile per call while fewer than seven exist. The first
	 * melody entry carries the start label and the isfirst flag. Each new tile is placed above the
	 * last by layout margin, which is exact while nothing has moved yet.
	 */
	private void prepareTiles()
	{
		if (tileviewList.size() < 7)
		{
			ArrayList<int[]> arrayList = null;
			// A null melody entry ends preparation and leaves the stack short.
			if (melody.get(sounbackadd_c) == null)
			{
				return;
			}
			arrayList = melody.get(sounbackadd_c);
			final MyTiles tiles = new MyTiles(this);
			tiles.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			tiles.soundlist = arrayList;
			tiles.melody_index = sounbackadd_c++;
			if (sounbackadd_c == 1)
			{

				tiles.isfirst = true;
				TextView temp_text = new TextView(this);
				temp_text.setGravity(Gravity.CENTER);
				temp_text.setTextColor(Color.YELLOW);
				temp_text.setTextSize(20);
				temp_text.setText(getString(R.string.startgame));
				tiles.addView(temp_text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}

			int temp_tilelength;

			// Same whole-number ratio as in addTiles; ratio < 1 and ratio <= 1 both lead to base
			// height here.
			float ratio = arrayList.get(0)[2] / mini_tileslength;
			if (ratio < 1)
			{
				temp_tilelength = default_tileHeight;
			} else
			{
				temp_tilelength = (int) (default_tileHeight * ratio);

			}

			if (temp_tilelength > default_tileHeight * 3)
			{
				temp_tilelength = default_tileHeight * 3;
			}

			final LayoutParams tile_lp = new LayoutParams(default_tileWidth, temp_tilelength);
			tile_lp.gravity = Gravity.LEFT | Gravity.TOP;
			tile_lp.leftMargin = getleftRnadom() * default_tileWidth;
			tile_lp.height = temp_tilelength;

			synchronized (tileviewList)
			{
				if (tileviewList.size() > 0)
				{
					MyTiles pastview = tileviewList.get(tileviewList.size() - 1);

					// Stacked by the previous tile's topMargin; for example, a previous top of
					// 1440 and a new length of 960 put the new top at 480.
					LayoutParams past_tlp = (LayoutParams) pastview.getLayoutParams();
					int past_top_temp;
					past_top_temp = past_tlp.topMargin;

					tile_lp.topMargin = past_top_temp - temp_tilelength;

				} else
				{
					tile_lp.topMargin = screen_height - default_tileHeight;
					tile_lp.height = default_tileHeight;
					tiles.is_longdrop = 0;
				}

				tiles.setBackgroundResource(R.drawable.tileshapedefault);

				if (tile_lp.height > default_tileHeight)
				{
					tiles.is_longdrop = 1;
					View linetoast = new View(this);
					linetoast.setBackgroundColor(Color.rgb(252, 231, 3));
					FrameLayout.LayoutParams lintoastlp = new FrameLayout.LayoutParams(2, tile_lp.height
							- default_tileWidth);
					lintoastlp.gravity = Gravity.LEFT | Gravity.TOP;
					lintoastlp.leftMargin = default_tileWidth / 2 - 1;
					lintoastlp.topMargin = default_tileWidth / 2;
					tiles.addView(linetoast, lintoastlp);

					View topring = new View(this);
					topring.setBackgroundResource(R.drawable.circularshape_dot);
					FrameLayout.LayoutParams topringlp = new FrameLayout.LayoutParams(default_tileWidth / 8,
							default_tileWidth / 8);
					topringlp.gravity = Gravity.LEFT | Gravity.TOP;
					topringlp.leftMargin = default_tileWidth / 2 - default_tileWidth / 16;
					topringlp.topMargin = default_tileWidth / 2;
					topring.setTag("topring");
					tiles.addView(topring, topringlp);

					View ring = new View(this);
					ring.setBackgroundResource(R.drawable.shadering_001);
					FrameLayout.LayoutParams lringlp = new FrameLayout.LayoutParams(default_tileWidth / 4,
							default_tileWidth / 4);
					lringlp.gravity = Gravity.LEFT | Gravity.TOP;
					lringlp.leftMargin = default_tileWidth / 2 - default_tileWidth / 8;
					lringlp.topMargin = tile_lp.height - default_tileWidth / 2;
					ring.setTag("ring");
					tiles.addView(ring, lringlp);
				}

				tileslayout.addView(tiles, tile_lp);
				add_counter++;
				tileviewList.add(tiles);
			}
		}
	}

	/**
	 * Clears the drop flags and the static counters, arms the two loop flags, and stamps begintime
	 * before starting GameThread. That order matters: the thread's first slot is measured from the
	 * new stamp and it exits when timer_looper is false.
	 */
	private void drop_start()
	{
		is_begindrop = false;
		is_backsounbegin = false;
		endtime = 0;
		start_c = 0;
		sounback_c = 0;
		// 开始定时器循环
		timer_looper = true;

		is_running = true;

		begintime = System.nanoTime();

		new GameThread().start();

	}

	/**
	 * Slides a tile down by distance px with a linear animator on translationY. The animator is
	 * stored on the tile for pausing and resuming, and the tile is added to tileviewList if
	 * missing.
	 */
	private void starTranslateAnim(final MyTiles tiles, final int distance, final int time)
	{

		ObjectAnimator transankYAnimator = ObjectAnimator.ofFloat(tiles, "translationY", new float[]
		{ 0, distance });
		transankYAnimator.setInterpolator(new LinearInterpolator());
		// The duration is scaled from the translatetime field, so all tiles move at one pixel
		// speed: at 1000 ms per screen height, 2400 px on a 1920 px screen takes 1250 ms. The time
		// argument does not enter this formula.
		transankYAnimator.setDuration(translatetime * distance / screen_height);
		transankYAnimator.start();
		tiles.animator = transankYAnimator;
		if (!tileviewList.contains(tiles))
		{
			tileviewList.add(tiles);
		}
		// Runs on every frame of a held long tile. It pins the hold bar's bottom under the moving
		// tile and finishes the hold once the tile's top has reached the bar's fixed top.
		if (tiles.is_longdrop == 1)
		{
			transankYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{

				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					// A release or slide-off sets is_ACTIONUP, which freezes the bar from then on.
					if (tiles.is_pressed == 1 && tiles.is_longdrop == 1 && !tiles.is_ACTIONUP)
					{
						int[] location = new int[2];
						tiles.getLocationOnScreen(location);

						if (tiles.longtoase != null)
						{
							LayoutParams lp_longtoase = (LayoutParams) tiles.longtoase.getLayoutParams();
							// The bar's bottom is placed animadelay px below the tile's bottom.
							// For a tile at y 800 with height 960 on a 1920 px screen,
							// bottomMargin is 1920 - (800 + 960 + 36) = 124.
							lp_longtoase.bottomMargin = screen_height
									- (location[1] + tiles.getHeight()+animadelay);

							tileslayout.updateViewLayout(tiles.longtoase, lp_longtoase);

							// the held tile has slid up to the finger: finish the long press
							if (Math.abs(lp_longtoase.topMargin-location[1]) < default_tileWidth/2)
							{

								tiles.removeView(tiles.findViewWithTag("topring"));
								 

								tiles.dot.clearAnimation();
								tileslayout.removeView(tiles.dot);

								tileslayout.removeView(tiles.longtoase);
								tiles.longtoase=null;
								
								final TextView getlongscoreview = new TextView(ActivityTilesAnimClsssicGut.this);
								getlongscoreview.setGravity(Gravity.CENTER);

								getlongscoreview.setTextColor(Color.GREEN);
								getlongscoreview.setTextSize(20);

								// The int division happens before Math.ceil, so this is the whole
								// quotient: a 960 px tile on a 480 px base scores +2 and a 700 px
								// tile +1. A quotient of 0 is raised to 1.
								int scoretoadd = (int) Math.ceil(tiles.getHeight() / default_tileHeight);

								if (scoretoadd == 0)
									scoretoadd = 1;
								getlongscoreview.setText("+" + String.valueOf(scoretoadd));
								// The pop-up appears either way, but points count only while the
								// run is live.
								if (is_running)
								{
									score += scoretoadd;
									changescore(score);
								}
								FrameLayout.LayoutParams temp_text_layoutParams = new FrameLayout.LayoutParams(default_tileWidth, LayoutParams.WRAP_CONTENT);

								temp_text_layoutParams.topMargin = lp_longtoase.topMargin;
								temp_text_layoutParams.leftMargin = location[0];
								tileslayout.addView(getlongscoreview, temp_text_layoutParams);
								// The "+n" label is removed after 100 ms.
								Handler h = new Handler();

								h.postDelayed(new Runnable()
								{

									@Override
									public void run()
									{
										tileslayout.removeView(getlongscoreview);

									}
								}, 100);


							}

						}

					}
				}
			});

		}

		transankYAnimator.addListener(new AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			// At the bottom, a pressed tile leaves the layout and the list and addTiles puts a new
			// one on top. An unpressed tile ends the run. is_running is cleared first, so a second
			// tile arriving in the same state cannot start another game over.
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (tiles.is_pressed == 1)
				{

					tileslayout.removeView(tiles);
					synchronized (tileviewList)
					{
						tileviewList.remove(tiles);
					}

					addTiles();
				} else
				{
					if (is_running)
					{
						is_running = false;
						showgameoverPASS(tiles);
					}

				}

			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	}

	/**
	 * Column index from an x coordinate; for example x 600 with 270 px columns gives 2.
	 */
	private int getleftindex(float x)
	{
		int left = (int) Math.floor(x / default_tileWidth);

		return left;
	}

	/**
	 * Picks a column from 0 to 3 that never repeats the previous one. A repeat moves one column
	 * right, and 3 wraps to 0. As a result, the column to the right of the previous pick comes up
	 * with chance 1/2 and the other two with 1/4 each.
	 */
	private int getleftRnadom()
	{
		int left = random.nextInt(4);
	
			if (left != the_past_left)
			{
				the_past_left = left;
			} else
			{
				switch (left)
				{
				case 0:
					left = 1;
					break;
				case 1:
					left = 2;
					break;
				case 2:
					left = 3;
					break;
				case 3:
					left = 0;
					break;
				}
			}

		the_past_left = left;
		return left;
	}

	/**
	 * During a run, Back pauses every tile, opens the pause dialog and turns tile 1 into a
	 * tap-to-resume tile. Before the first start, Back clears the run and leaves. Between a game
	 * over and a restart it does nothing. False is returned in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			if (is_running)
			{
				is_running = false;

				pauseANIM();

				final TextView temp_text = new TextView(this);
				temp_text.setGravity(Gravity.CENTER);
				temp_text.setTextColor(Color.YELLOW);
				temp_text.setTextSize(20);
				temp_text.setText(getString(R.string.startgame));
				LayoutParams temp_text_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				// At least two tiles must be on the board here, since tile 1 carries the resume
				// label.
				tileviewList.get(1).addView(temp_text, temp_text_layoutParams);
				tileviewList.get(1).setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Resuming plays tile 0's notes, marks tile 1 pressed and clears its
						// label, then resumes every stored animator. Tile 0 was marked pressed
						// when pausing, so neither tile ends the run at the bottom.
						is_running = true;
						soundtiles(tileviewList.get(0).soundlist);

						tileviewList.get(1).is_pressed = 1;
						tileviewList.get(1).setBackgroundResource(R.drawable.tileshapedefaulttiped);
						tileviewList.get(1).removeAllViews();
						synchronized (tileviewList)
						{
							for (MyTiles item : tileviewList)
							{
								item.animator.resume();
							}
						}
					}
				});

				tileviewList.get(0).is_pressed = 1;
				tileviewList.get(0).setBackgroundResource(R.drawable.tileshapedefaulttiped);

				final Dialog alertDialogplus = new Dialog(this,R.style.CustomDialogStyle);
				Window window=alertDialogplus.getWindow();
				window.setWindowAnimations(R.style.dialogWindowAnim);
				alertDialogplus.setCancelable(false);
				window.setContentView(R.layout.alter_diaglo_pause);	
				alertDialogplus.setCanceledOnTouchOutside(false);
				LayoutInflater inflater = LayoutInflater.from(this);

				inflater.inflate(R.layout.alter_diaglo_pause, null);


				// Resume only closes the dialog; play goes on only when the labelled tile is
				// tapped.
				window.findViewById(R.id.resume).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alertDialogplus.dismiss();
					}
				});

				// Exit resets the static melody cursor and the run counters before finishing, so
				// the next screen starts from the first entry at 1000 ms.
				window.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						tileviewList.clear();
						score = 0;
						sounbackadd_c = 0;
						song_achievement = 0;
						revive_counter = 0;
						tileslayout.removeAllViews();

						translatetime = 1000;
						alertDialogplus.dismiss();
						onBackPressed();
						finish();
						Runtime.getRuntime().gc();

					}
				});

				alertDialogplus.show();

			} else if (!started)
			{
				tileviewList.clear();
				score = 0;
				sounbackadd_c = 0;
				song_achievement = 0;
				revive_counter = 0;
				tileslayout.removeAllViews();

				translatetime = 1000;
				onBackPressed();
				finish();
				Runtime.getRuntime().gc();
			}
		}

		return false;
	}

	/**
	 * Copies the rect region of bitmap into a new bitmap of the rect's size and the given config;
	 * a rect from (10,20) to (110,70) yields a 100x50 bitmap.
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, Rect rect, Bitmap.Config config)
	{
		int width = rect.width();
		int height = rect.height();
		Bitmap target_bitmap = Bitmap.createBitmap(width, height, config);
		new Canvas(target_bitmap).drawBitmap(bitmap, rect, new Rect(0, 0, width, height), null);
		return target_bitmap;
	}

	/**
	 * setBackground exists only from API 16; older releases use the deprecated
	 * setBackgroundDrawable.
	 */
	public void set_background(View view, Drawable drawable)
	{

		if (sdk < Build.VERSION_CODES.JELLY_BEAN)
		{

			view.setBackgroundDrawable(drawable);
		} else
		{

			view.setBackground(drawable);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		freamlayout.removeAllViews();
		System.gc();

	}

	@Override
	protected void onPause()
	{
		super.onPause();		
	}

	/**
	 * Each return to the screen fills the stack up to seven tiles and rearms the start listener on
	 * the lowest tile. When the application allows an interstitial, an even draw while idle shows
	 * it after 400 ms, and only if the run is still not live then. An odd draw, or a live run,
	 * shows it at once.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		for (int f = 0; f < 7; f++)
		{
			prepareTiles();
		}
		firstTilesSetListener();

		if (MyiApplication.admobInsertCanShow)
		{
			Random random = new Random();
			if (random.nextInt(100) % 2 == 0 && !is_running)
			{
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (!is_running)
							MyiApplication.mInterstitialAd.show();
					}
				}, 400);

			}

            else
            {
				MyiApplication.mInterstitialAd.show();
			}

		}

	}

	/**
	 * Reapplies the immersive flags each time the window regains focus, as set in onCreate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Only the lowest tile starts the run, once: touching it before it falls launches every tile's
	 * fall. Returning false leaves the event to the layer, whose tap presses the tile, scores it
	 * and plays its notes.
	 */
	private void firstTilesSetListener()
	{

		tileviewList.get(0).setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only a tile never started has a null animator. Every tile in the stack starts at
				// once, and the same per-tile speed step as addTiles lowers translatetime by
				// reduce_interval (1 at first) while it is above 750.
				if (event.getAction() == MotionEvent.ACTION_DOWN && tileviewList.get(0).animator == null)
				{
					is_running = true;
					started = true;
					tileviewList.get(0).setBackgroundResource(R.drawable.tileshapedefaulttiped);
					for (int c = 0; c < tileviewList.size(); c++)
					{
						MyTiles tiles1 = tileviewList.get(c);
						LayoutParams layoutParams = (LayoutParams) tiles1.getLayoutParams();

						int distance;
						if (layoutParams.topMargin >= 0)
						{
							distance = screen_height - layoutParams.topMargin;
						} else
						{
							distance = screen_height + Math.abs(layoutParams.topMargin);
						}

						int temp_translatetime = 750;
						if (translatetime > 750)
						{				
							temp_translatetime = translatetime - reduce_interval;
							translatetime = temp_translatetime;
						}
						starTranslateAnim(tiles1, distance, temp_translatetime);
					}

				}
				return false;
			}
		});
	}

	/**
	 * Plays a tile's notes. Each int array is read as {note, delay in ms, ...}: for example {60,
	 * 250} sends note 60 after 250 ms. One thread per note lets the delays run side by side, so
	 * every note is timed from the tap rather than from the note before it.
	 */
	private void soundtiles(final List<int[]> soundArrayList)
	{

		Thread thread;
		for (final int[] sound : soundArrayList)
		{
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(sound[1]);
						ShortMessage shortMessage = new ShortMessage();
						try
						{
							// NOTE_ON on channel 0 at velocity 120; a bad note number is printed
							// and the message is still sent.
							shortMessage.setMessage(ShortMessage.NOTE_ON, 0, sound[0], 120);
						} catch (InvalidMidiDataException e)
						{
							e.printStackTrace();
						}

						// A timestamp of -1 tells the javax.sound.midi receiver the message has no
						// time stamp.
						MyiApplication.recv.send(shortMessage, -1);

					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
			});
			thread.start();
		}

	}

	/**
	 * Returns the first hold bar whose on-screen rectangle contains the point, or null. Every edge
	 * test is strict, so a point exactly on a border misses.
	 */
	public MyView get_longtoast(float x, float y)
	{
		synchronized (longtiletoastList)
		{
			int top = 0;
			for (int f = 0; f < longtiletoastList.size(); f++)
			{
				MyView longtoast = longtiletoastList.get(f);
				int[] location = new int[2];
				longtoast.getLocationOnScreen(location);
				if (f > top)
				{
					top = f;
				}
				if (location[0] < x)
				{
					if (x < location[0] + longtoast.getWidth())
					{
						if (location[1] < y)
						{
							if (y < location[1] + longtoast.getHeight())
							{
								return longtoast;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Same strict rectangle test as get_longtoast, limited to long tiles, and scanned under the
	 * tile list's lock.
	 */
	public MyTiles get_actionUPTile(float x, float y)
	{
		synchronized (tileviewList)
		{
			int top = 0;
			for (int f = 0; f < tileviewList.size(); f++)
			{
				MyTiles tiles = tileviewList.get(f);
				int[] location = new int[2];
				tiles.getLocationOnScreen(location);
				if (f > top)
				{
					top = f;
				}
				if (tiles.is_longdrop == 1)
				{
					if (location[0] < x)
					{
						if (x < location[0] + tiles.getWidth())
						{
							if (location[1] < y)
							{
								if (y < location[1] + tiles.getHeight())
								{
									return tiles;
								}
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Tap hit test: returns the first tile in list order, so the lowest one, whose column contains
	 * x and whose span contains y, or null. The span is widened zoom_xd px above the tile's top: a
	 * tile at y 600, height 480, with 135 px of slack, accepts y between 465 and 1080, both
	 * exclusive.
	 */
	public MyTiles get_pressedTile(float x, float y)
	{
		for (int f = 0; f < tileviewList.size(); f++)
		{
			MyTiles tiles = tileviewList.get(f);
			int[] location = new int[2];
			tiles.getLocationOnScreen(location);
			if (location[0] < x)
			{
				if (x < location[0] + default_tileWidth)
				{
					if ((location[1] -zoom_xd) < y)
					{
						if (y < location[1] + tiles.getHeight())
						{
							return tiles;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Last hold bar the moving finger was over; getlongtoastMove uses it to end the hold once the
	 * finger slides off.
	 */
	MyView pastlongtoast;

	/**
	 * While the finger stays on a bar, that bar is remembered. When it slides off, the remembered
	 * bar's tile is flagged released, which freezes the bar. The bar and its dot are then removed
	 * from the board and the list.
	 */
	private void getlongtoastMove(float x, float y)
	{
		MyView longtoast = get_longtoast(x, y);
		if (longtoast != null)
		{
			pastlongtoast = longtoast;
		} else
		{
			if (pastlongtoast != null)
			{
				pastlongtoast.longtoastParent.is_ACTIONUP = true;
				tileslayout.removeView(pastlongtoast.longtoastParent.dot);
	
				tileslayout.removeView(pastlongtoast);
				longtiletoastList.remove(pastlongtoast);
			}

		}
	}

	/**
	 * Lifting the finger over a bar ends that hold: the dot's animation stops, the bar and dot
	 * leave the board and list, and the tile forgets its bar. Lifting elsewhere leaves any bar as
	 * it is.
	 */
	private void getlongtoastUP(float x, float y)
	{
		MyView longtoast = get_longtoast(x, y);
		if (longtoast != null)
		{
			longtoase_pressed = false;
			longtoast.is_ACTIONUP = true;
			longtoast.dot.clearAnimation();
			tileslayout.removeView(longtoast.dot);
		
			tileslayout.removeView(longtoast);
			longtiletoastList.remove(longtoast);
			longtoast.longtoastParent.longtoase=null;
		}
	}

	/**
	 * Ends the hold on the long tile under the point, if any: it flags the tile released and
	 * removes its dot and bar.
	 */
	private void actionUP(float x, float y)
	{
		MyTiles tiles = get_actionUPTile(x, y);
		if (tiles != null)
		{
			tiles.is_ACTIONUP = true;
			tiles.dot.clearAnimation();
			tileslayout.removeView(tiles.dot);
		
			tileslayout.removeView(tiles.longtoase);
		}
	}

	/**
	 * Handles each new finger on the board. A hit marks the tile pressed, checks the grades,
	 * starts a hold for long tiles or scores short ones, and plays the tile's notes. A touch that
	 * hits no tile ends a live run.
	 */
	private void actionDOWN(float x, float y)
	{
		final MyTiles tiles = get_pressedTile(x, y);
		// A tile already pressed takes no second tap.
		if (tiles != null && tiles.is_pressed == 1)
		{
			return;
		}
		if (tiles != null)
		{
			tiles.setBackgroundResource(R.drawable.tileshapedefaulttiped);
			tiles.is_pressed = 1;
			// Progress grades 1 to 3 come from tiles at multiples of song_achievement_space, index
			// 0 excluded, plus the last entry once grade 2 is held. For example, with 90 entries,
			// tiles 30 and 60 give grades 1 and 2 and tile 89 gives 3.
			if (((tiles.melody_index != 0 && tiles.melody_index % song_achievement_space == 0) || (tiles.melody_index + 1 == melodysize && song_achievement == 2))
					&& song_achievement < 3)
			{
				song_achievement += 1;
				addachieve(song_achievement);
			}

			// Crown grades come from the speed recorded on odd-index endless tiles; a tile
			// recorded at 680, 600 or 550 ms raises the grade and shows one, two or three crowns.
			switch (tiles.animation_time)
			{
			case 680:
				song_achievement += 1;
				addachieve(4);
				break;
			case 600:
				song_achievement += 1;
				addachieve(5);
				break;
			case 550:
				song_achievement += 1;
				addachieve(6);
				break;
			}

			// A long tile opens a hold. A bar starts longtoast_d px above the finger and reaches
			// the tile's bottom, with a glowing dot a quarter column above the bar. The tile's
			// animator then stretches the bar as the tile falls, and points come when the hold
			// completes.
			if (tiles.is_longdrop == 1)
			{
				longtoase_pressed = true;
				tiles.longtoase = new MyView(this);
				tiles.longtoase.setBackgroundResource(R.drawable.tileshapelongtoast);
				// The tile's tag holds its topMargin when it was pressed.
				tiles.setTag(((LayoutParams) tiles.getLayoutParams()).topMargin);
				tiles.longtoase.setTag("longtoast");
				tiles.longtoase.longtoastParent = tiles;

				FrameLayout.LayoutParams lintoastlp = new FrameLayout.LayoutParams(default_tileWidth,
						LayoutParams.WRAP_CONTENT);
				lintoastlp.gravity = Gravity.LEFT | Gravity.TOP;
				lintoastlp.leftMargin = 0;
				int location[] = new int[2];
				tiles.getLocationOnScreen(location);

				// For example, a tap at y 1000 with longtoast_d 240 puts the bar's top at 760.
				tiles.actionDOWN_postion_y = (int) y - longtoast_d;
				lintoastlp.topMargin = tiles.actionDOWN_postion_y;
				lintoastlp.bottomMargin = screen_height - (location[1] + tiles.getHeight());
				lintoastlp.leftMargin = location[0];
				lintoastlp.rightMargin = location[0] + default_tileWidth;

				tileslayout.addView(tiles.longtoase, lintoastlp);

				
				tiles.dot = new MyView(this);
				tiles.dot.setBackgroundResource(R.drawable.ring_light);
				FrameLayout.LayoutParams dot_lp = new FrameLayout.LayoutParams(default_tileWidth / 4,
						default_tileWidth / 4);
				lintoastlp.gravity = Gravity.LEFT | Gravity.TOP;
				dot_lp.topMargin = lintoastlp.topMargin - default_tileWidth/4;
				dot_lp.leftMargin = location[0] + default_tileWidth / 2 - default_tileWidth / 8;

				tileslayout.addView(tiles.dot, dot_lp);
				// Starting the shared set restarts the glow on every dot that uses it.
				tiles.dot.setAnimation(dotanimationSet);
				dotanimationSet.start();

				tiles.longtoase.dot = tiles.dot;
				longtiletoastList.add(tiles.longtoase);

			} else
			{

				// Short tiles score one point each, and only while the run is live.
				if (is_running)
				{
					score++;
					changescore(score);
				}

			}
			soundtiles(tiles.soundlist);
		} else
		{
			// A touch on empty board ends the run once, since is_running is cleared before the
			// game over starts.
			if (is_running)
			{
				is_running = false;
				showgameoverNOPRED(x, y);
			}
		}

	}

	/**
	 * Shows the grade as icons for 2 s. Levels 1 to 3 show that many diamonds and levels 4 to 6
	 * show level minus 3 crowns, so level 5 shows two crowns. Each icon runs the same half-second
	 * scale and TranslateAnim set.
	 */
	private void addachieve(int level)
	{	
		AnimationSet animationset = new AnimationSet(true);

		ScaleAnimation scaleAnimation = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		TranslateAnim translateAnimation = new TranslateAnim(0, 0, default_tileWidth / 2, 0);

		animationset.setDuration(500);
		animationset.addAnimation(scaleAnimation);
		animationset.addAnimation(translateAnimation);

		final LinearLayout achievementlayout = new LinearLayout(this);
		achievementlayout.setGravity(Gravity.CENTER_HORIZONTAL);

		int count = level;
		if (count > 3)
			count = count - 3;

		for (int c = 0; c < count; c++)
		{
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams imageview_lp = new LinearLayout.LayoutParams(screen_width / 6, screen_width / 6);
			if (level > 3)
				imageView.setBackgroundResource(R.drawable.crownyel);
			else
				imageView.setBackgroundResource(R.drawable.diamondyel);
			achievementlayout.addView(imageView, imageview_lp);
			imageView.startAnimation(animationset);
		}

		LayoutParams achievementlayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, screen_width / 3);
		achievementlayoutlp.topMargin = default_tileWidth;

		freamlayout.addView(achievementlayout, achievementlayoutlp);

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				freamlayout.removeView(achievementlayout);

			}
		}, 2000);

	}

	/**
	 * Game over for a tile that reached the bottom unpressed. Every tile is frozen and swapped for
	 * a replacement at its spot, and the stack is lifted by the missed tile's height. When the
	 * first lift ends, the missed spot blinks and either the revive dialog or, after 1.5 s, the
	 * result page follows.
	 */
	private void showgameoverPASS(final MyTiles tile)
	{
		// Raised before the revive test below, so the first failure of a run counts as 1 there.
		revive_counter++;
		final int tilelenght = tile.getHeight();

		tile.getLocationOnScreen(new int[2]);

		for (int c = 0; c < tileviewList.size(); c++)
		{
			final MyTiles old_tile = tileviewList.get(c);
			if (old_tile.animator != null)
				old_tile.animator.pause();

			int[] location = new int[2];
			old_tile.getLocationInWindow(location);
			// The tile returned by replaceSELF takes the old tile's list slot and is given its
			// notes and melody index, so a revived run plays on from the same entries.
			final MyTiles tiles = old_tile.replaceSELF(location, default_tileWidth, default_tileHeight);

			tiles.soundlist = old_tile.soundlist;
			tiles.melody_index = old_tile.melody_index;
			tileviewList.set(c, tiles);

			// A single target value animates from the tile's current translationY to minus the
			// missed tile's height over 500 ms.
			final ObjectAnimator animator = ObjectAnimator.ofFloat(tiles, "translationY", new float[]
			{ -tilelenght

			});
			animator.setDuration(500);
			animator.start();

			soundstop();

			// Only the first tile's lift drives the follow-up, so the dialog or result page comes
			// once per game over.
			if (c == 0)
			{
				
				animator.addListener(new AnimatorListener()
				{

					@Override
					public void onAnimationStart(Animator animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{

					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						ObjectAnimator animationalphaShotlabas = ObjectAnimator.ofFloat(tiles, "alpha", new float[]
						{ 1, 0, 1 });
						animationalphaShotlabas.setDuration(200);
						animationalphaShotlabas.setRepeatCount(3);
						animationalphaShotlabas.start();

						// A revive is offered from grade 2 upward, to a run with no earlier
						// revive, and only while the stored value in hh is above 0. A run revived
						// once reaches 3 here on its next miss, because preparerevive also raises
						// revive_counter, so the next miss goes straight to results.
						if (song_achievement > 1 && revive_counter < 2)
						{
							SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
									ActivityTilesAnimClsssicGut.this.getFilesDir().getAbsolutePath() + "/"
											+ MyiApplication.songDatabaseName, null);

							Cursor cursor = sqLiteDatabase.rawQuery("select * from hh where _id=0", null);
							cursor.moveToFirst();
							final int medicalnum[] =
							{ cursor.getInt(cursor.getColumnIndex("mm")) };

							cursor.close();
							sqLiteDatabase.close();

							if (medicalnum[0] > 0)
							{
								final Dialog dialog_get = showContinueDialog(medicalnum[0]);

								RelativeLayout revive = (RelativeLayout) dialog_get.getWindow().findViewById(R.id.revive);

								final TextView remainingmedical_num = (TextView) dialog_get.getWindow().findViewById(
										R.id.remainingmedicalnum);

								revive.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										// Reviving sets is_revived, which stops the countdown from
										// reposting. It writes the stored value less one, shows
										// the new value, and after 500 ms closes the dialog and
										// relabels tile 0 as the restart tile.
										is_revived = true;
										started = false;
										// 用户选择reviewed后重置 并且减１
										medicalnum[0] = medicalnum[0] - 1;

										SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
												ActivityTilesAnimClsssicGut.this.getFilesDir().getAbsolutePath() + "/"
														+ MyiApplication.songDatabaseName, null);

										sqLiteDatabase.execSQL("update hh set mm = '" + medicalnum[0]
												+ "' where _id = 0");

										sqLiteDatabase.close();
										remainingmedical_num.setText("X" + String.valueOf(medicalnum[0]));
										new Handler().postDelayed(new Runnable()
										{

											@Override
											public void run()
											{
												dialog_get.dismiss();

												preparerevive(0);
											}
										}, 500);

									}

								});

							} else
							{
								// With the stored value at 0 the result page opens after 1.5 s and
								// no dialog is shown.
								new Handler().postDelayed(new Runnable()
								{

									@Override
									public void run()
									{
										addgameoverframelayout();
									}
								}, 1500);

							}

						} else
						{

							new Handler().postDelayed(new Runnable()
							{

								@Override
								public void run()
								{
									addgameoverframelayout();
								}
							}, 1500);

						}

					}

					@Override
					public void onAnimationCancel(Animator animation)
					{

					}
				});

			}

		}

	}

	/**
	 * Game over for a touch that hit no tile. Sound is stopped and tiles frozen. A red block, one
	 * column wide and two base heights tall, is centred on the touch in the touched column and
	 * flashes four times in 200 ms steps, then the revive dialog or result page follows.
	 */
	private void showgameoverNOPRED(float x, float y)
	{
		soundstop();
		pauseANIM();
		LinearLayout linelayout = new LinearLayout(this);
		linelayout.setBackgroundColor(Color.rgb(252, 59, 105));

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(default_tileWidth, default_tileHeight * 2);
		lp.gravity = Gravity.START | Gravity.TOP;
		// For example, a touch at x 600, y 1000 with 270x480 tiles puts the block at left 540, top
		// 520.
		lp.leftMargin = getleftindex(x) * default_tileWidth;
		lp.topMargin = (int) y - default_tileHeight;

		circularlayout.addView(linelayout, lp);

		ObjectAnimator animationalpha = ObjectAnimator.ofFloat(linelayout, "alpha", new float[]
		{ 1, 0 });
		animationalpha.setDuration(200);
		animationalpha.setRepeatCount(3);
		animationalpha.start();

		// This path does not raise revive_counter itself, so a revive is offered only when no
		// earlier game over happened in this run: the first failure by a wrong tap sees 0. A
		// revived run has had it raised by preparerevive.
		if (song_achievement > 1 && revive_counter < 1)
		{
			SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(this.getFilesDir().getAbsolutePath()
					+ "/" + MyiApplication.songDatabaseName, null);

			Cursor cursor = sqLiteDatabase.rawQuery("select * from hh where _id=0", null);
			cursor.moveToFirst();
			final int medicalnum[] =
			{ cursor.getInt(cursor.getColumnIndex("mm")) };

			cursor.close();
			sqLiteDatabase.close();
			if (medicalnum[0] > 0)
			{
				final Dialog dialog_get = showContinueDialog(medicalnum[0]);

				RelativeLayout revive = (RelativeLayout) dialog_get.getWindow().findViewById(R.id.revive);

				final TextView remainingmedical_num = (TextView) dialog_get.getWindow().findViewById(
						R.id.remainingmedicalnum);

				revive.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Same revive steps as the bottom-edge path, but tile 1 becomes the
						// restart tile here.
						is_revived = true;
						started = false;
						// 用户选择reviewed后重置 并且减１
						medicalnum[0] = medicalnum[0] - 1;

						SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(ActivityTilesAnimClsssicGut.this
								.getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);

						sqLiteDatabase.execSQL("update hh set mm = '" + medicalnum[0] + "' where _id = 0");

						sqLiteDatabase.close();
						remainingmedical_num.setText("X" + String.valueOf(medicalnum[0]));
						new Handler().postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								dialog_get.dismiss();

								preparerevive(1);
							}
						}, 500);

					}
				});

			} else
			{
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						addgameoverframelayout();
					}
				}, 1500);
			}

		} else
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					addgameoverframelayout();
				}
			}, 1500);
		}

	}

	/**
	 * Sends the given note number with no delay through soundtiles.
	 */
	private void soundstop(int note)
	{
		List<int[]> list = new ArrayList<int[]>();
		int[] sound =
		{ note, 0, 0 };
		list.add(sound);
		soundtiles(list);

	}

	/**
	 * Sends two fixed note numbers at once through soundtiles, both with no delay.
	 */
	private void soundstop()
	{
		List<int[]> list = new ArrayList<int[]>();
		int[] sound =
		{ 45, 0, 0 };
		list.add(sound);

		int[] sound1 =
		{ 49, 0, 0 };
		list.add(sound1);
		soundtiles(list);

	}

	/**
	 * Puts a fresh unpressed tile with the start label at the screen spot of the tile at index,
	 * which must exist. Tapping it restarts the whole stack from where each tile stands.
	 */
	private void preparerevive(final int index)
	{
		// This raise is what makes later revive checks fail for a revived run.
		revive_counter++;
		int[] location = new int[2];
		tileviewList.get(index).getLocationOnScreen(location);
		final MyTiles tiles = new MyTiles(this);

		tiles.setBackgroundResource(R.drawable.tileshapedefault);
		LayoutParams tile_lp = new LayoutParams(tileviewList.get(index).getWidth(),
				tileviewList.get(index).getHeight());
		tile_lp.gravity = Gravity.START | Gravity.TOP;
		tile_lp.leftMargin = location[0];
		tile_lp.topMargin = location[1];

		tileslayout.removeView(tileviewList.get(index));
		tileslayout.addView(tiles, tile_lp);

		final TextView temp_text = new TextView(this);
		temp_text.setGravity(Gravity.CENTER);
		temp_text.setTextColor(Color.YELLOW);
		temp_text.setTextSize(20);
		temp_text.setText(getString(R.string.startgame));
		tiles.addView(temp_text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tiles.soundlist = tileviewList.get(index).soundlist;
		tiles.melody_index = tileviewList.get(index).melody_index;

		tileviewList.set(index, tiles);

		// The restart tap swaps every tile for a replacement at its current screen spot. Each
		// replacement is marked pressed, so no tile of the current stack ends the run at the
		// bottom; only tiles added afterwards need tapping.
		tiles.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				is_running = true;
				started = true;

				int temp_translatetime = 0;

				int add_seprartime = 0;
				// At endless speeds below 750 ms, every tile takes the 750 branch and
				// translatetime keeps its value. Otherwise translatetime steps down per tile as in
				// addTiles, with floors of 750 on the first pass and 300 after a wrap.
				if (translatetime < 750)
				{
					temp_translatetime = translatetime;
					add_seprartime = (800 - translatetime) / tileviewList.size();

				}

				for (int c = 0; c < tileviewList.size(); c++)
				{
					final MyTiles tiles1 = tileviewList.get(c);
					int[] location = new int[2];
					tiles1.getLocationOnScreen(location);

					final MyTiles tiles = tiles1.replaceSELF(location, default_tileWidth, default_tileHeight);

					tiles.is_pressed = 1;
					tiles.setBackgroundResource(R.drawable.tileshapedefaulttiped);
					tiles.soundlist = tileviewList.get(c).soundlist;
					tiles.melody_index = tileviewList.get(c).melody_index;
					tileviewList.set(c, tiles);

					// Distance from the tile's current top to the bottom edge, always
					// screen_height minus that top.
					int distance;
					if (location[1] >= 0)
					{

						distance = screen_height - location[1];
					} else
					{
						distance = screen_height + Math.abs(location[1]);
					}
					int tile_translatetime;
					if (counter_times < 1)
					{
						if (temp_translatetime != 0)
							starTranslateAnim(tiles, distance, 750);
						else
						{
							if (translatetime > 750)
							{
								tile_translatetime = translatetime - reduce_interval;
								translatetime = tile_translatetime;
							} else
							{
								tile_translatetime = 750;

							}
							starTranslateAnim(tiles,
									distance,
									tile_translatetime);
						}

					} else
					{
						if (temp_translatetime != 0)
							starTranslateAnim(tiles, distance, 750);
						else
						{
							if (translatetime > 300)
							{
								tile_translatetime = translatetime - reduce_interval;
								translatetime = tile_translatetime;
							} else
							{
								tile_translatetime = 300;

							}
							starTranslateAnim(tiles,
									distance,
									tile_translatetime);

						}

					}
				}

			}
		});
	}

	/**
	 * Set when the player revives; the countdown checks it to stop.
	 */
	boolean is_revived = false;

	/**
	 * Builds and shows the revive dialog with the current grade, the stored value and a
	 * five-second countdown. The result page follows when the countdown ends or the close button
	 * is pressed. The caller wires the revive button and relies on is_revived being cleared here
	 * first.
	 */
	private Dialog showContinueDialog(int medicalnum)
	{
		is_revived = false;
		final Dialog alertDialogplus = new Dialog(ActivityTilesAnimClsssicGut.this,R.style.CustomDialogStyle);
		Window window=alertDialogplus.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		alertDialogplus.setCancelable(false);
		window.setContentView(R.layout.alter_diaglo_medical);	
		alertDialogplus.setCanceledOnTouchOutside(false);

		Button close = (Button)window.findViewById(R.id.close);
		
		ImageView achievement_img1 = (ImageView)window.findViewById(R.id.achievement_img1);
		ImageView achievement_img2 = (ImageView)window.findViewById(R.id.achievement_img2);
		ImageView achievement_img3 = (ImageView)window.findViewById(R.id.achievement_img3);
		TextView achievementtext = (TextView)window.findViewById(R.id.achievement_text);

		final TextView cutdownTEXT = (TextView)window.findViewById(R.id.cutdownTEXT);
		
		TextView remainingmedicalnum = (TextView)window.findViewById(R.id.remainingmedicalnum);

		RelativeLayout revive = (RelativeLayout)window.findViewById(R.id.revive);
		
		
		remainingmedicalnum.setText(String.valueOf(medicalnum));

		// Icons switch from diamonds to crowns once the melody has wrapped at least once.
		int icon_id = R.drawable.diamondyel;

		if (counter_times > 0)
			icon_id = R.drawable.crownyel;

		// The message depends on the grade. Grade 2 shows the entries left: 90 entries with the
		// lowest tile at index 70 shows 20. Grades 3 to 5 show twice the gap between translatetime
		// and a reference time, so 700 ms at grade 3 shows 40. Other grades leave the layout's
		// defaults.
		switch (song_achievement)
		{
		case 2:
			achievement_img1.setVisibility(View.VISIBLE);
			achievement_img1.setBackgroundResource(icon_id);

			achievement_img2.setVisibility(View.VISIBLE);
			achievement_img2.setBackgroundResource(icon_id);

			achievement_img3.setVisibility(View.VISIBLE);
			achievement_img3.setBackgroundResource(icon_id);

			achievementtext.setText(String.valueOf(melodysize - tileviewList.get(0).melody_index));

			break;
		case 3:
			achievement_img1.setVisibility(View.VISIBLE);
			achievement_img1.setBackgroundResource(icon_id);

			achievementtext.setText(String.valueOf((translatetime - 680) * 2));

			break;
		
		case 4:
			achievement_img1.setVisibility(View.VISIBLE);
			achievement_img1.setBackgroundResource(icon_id);

			achievement_img2.setVisibility(View.VISIBLE);
			achievement_img2.setBackgroundResource(icon_id);

			achievementtext.setText(String.valueOf((translatetime - 600) * 2));

			break;

		case 5:
			achievement_img1.setVisibility(View.VISIBLE);
			achievement_img1.setBackgroundResource(icon_id);

			achievement_img2.setVisibility(View.VISIBLE);
			achievement_img2.setBackgroundResource(icon_id);

			achievement_img3.setVisibility(View.VISIBLE);
			achievement_img3.setBackgroundResource(icon_id);

			achievementtext.setText(String.valueOf((translatetime - 550) * 2));

			break;

		case 6:
			achievement_img1.setVisibility(View.VISIBLE);
			achievement_img1.setBackgroundResource(icon_id);

			achievement_img2.setVisibility(View.VISIBLE);
			achievement_img2.setBackgroundResource(icon_id);

			achievement_img3.setVisibility(View.VISIBLE);
			achievement_img3.setBackgroundResource(icon_id);

			achievementtext.setText("Very Good");

			break;

		}

		// One-element arrays let the anonymous handlers below change the flag and counter.
		final boolean[] closed =
		{ false };

		// Ticks after 1, 2, 3 and 4 s show 4, 3, 2 and 1. The tick at 5 s closes the dialog and
		// opens results unless the close button already did.
		final int cut_counter[] =
		{ 5 };

		final Handler cuthandler = new Handler();

		// five second countdown, then the game over screen unless revived or closed
		cuthandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				cut_counter[0] = cut_counter[0] - 1;

				if (cut_counter[0] != 0)
				{
					if (!is_revived)
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								cutdownTEXT.setText(String.valueOf(cut_counter[0]));
							}
						});

						// A revive stops the reposting, so no later tick opens the result page.
						cuthandler.postDelayed(this, 1000);
					}
				} else if (!closed[0])
				{
					alertDialogplus.dismiss();
					addgameoverframelayout();
				}
			}
		}, 1000);

		close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				closed[0] = true;
				alertDialogplus.dismiss();
				addgameoverframelayout();

			}
		});

		alertDialogplus.show();

		return alertDialogplus;
	}

	/**
	 * Result page: a touch-eating white overlay on the root. It shows the song name, grade icons,
	 * final score, best score and best speed. A better grade, score or speed is saved to the
	 * song's row in the song database, matched by egname. The menu, restart and share buttons
	 * follow.
	 */
	private void addgameoverframelayout()
	{	
		final FrameLayout gameoverlayout = new FrameLayout(this);		
		gameoverlayout.setBackgroundColor(Color.WHITE);
		LayoutParams mm_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mm_lp.gravity = Gravity.LEFT | Gravity.TOP;
		mm_lp.leftMargin = 0;
		mm_lp.topMargin = 0;
		freamlayout.addView(gameoverlayout, mm_lp);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundResource(R.drawable.circularshape_overtopbg);
		// A circle twice the screen height across is centred horizontally with its bottom at two
		// thirds of the height. On 1080x1920, leftMargin is -(1920 - 540) = -1380, putting the
		// centre at x 540, and topMargin is -(3840 - 1280) = -2560, putting the bottom at y 1280.
		LayoutParams frameLayout_lp = new LayoutParams(screen_height * 2, screen_height * 2);
		frameLayout_lp.gravity = Gravity.LEFT | Gravity.TOP;
		frameLayout_lp.leftMargin = -(screen_height - screen_width / 2);
		frameLayout_lp.topMargin = -(screen_height * 2 - screen_height * 2 / 3);		
		gameoverlayout.addView(frameLayout, frameLayout_lp);

		final TextView song_name_text = new TextView(this);	
		
		song_name_text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		song_name_text.setTextColor(Color.WHITE);
		song_name_text.setTextSize(20);
		song_name_text.setText(songname);
		LayoutParams song_name_text_lp = new LayoutParams(LayoutParams.MATCH_PARENT, screen_height / 10);
		song_name_text_lp.topMargin = screen_height / 10 ;
		gameoverlayout.addView(song_name_text, song_name_text_lp);

		final ImageView starimage1 = new ImageView(this);		
		LayoutParams starimage1_lp = new LayoutParams(screen_width / 5, screen_width / 5);
		starimage1_lp.topMargin = screen_height / 5;
		starimage1_lp.leftMargin = screen_width / 5;
		gameoverlayout.addView(starimage1, starimage1_lp);

		final ImageView starimage2 = new ImageView(this);
		LayoutParams starimage2_lp = new LayoutParams(screen_width / 5, screen_width / 5);
		starimage2_lp.topMargin = screen_height / 5;
		starimage2_lp.leftMargin = screen_width * 2 / 5;
		gameoverlayout.addView(starimage2, starimage2_lp);

		final ImageView starimage3 = new ImageView(this);
		LayoutParams starimage3_lp = new LayoutParams(screen_width / 5, screen_width / 5);
		starimage3_lp.topMargin = screen_height / 5;
		starimage3_lp.leftMargin = screen_width * 3 / 5;
		gameoverlayout.addView(starimage3, starimage3_lp);

		// Gray diamonds by default and gray crowns above grade 3; earned icons are then turned
		// yellow by grade, and any grade above 6 shows three crowns.
		int diamgeray_R = R.drawable.diamondgray;

		if (song_achievement > 3)
			diamgeray_R = R.drawable.crowngray;

		starimage1.setBackgroundResource(diamgeray_R);
		starimage2.setBackgroundResource(diamgeray_R);
		starimage3.setBackgroundResource(diamgeray_R);

		switch (song_achievement)
		{
		case 0:

			break;
		case 1:
			starimage1.setBackgroundResource(R.drawable.diamondyel);
			break;
		case 2:
			starimage1.setBackgroundResource(R.drawable.diamondyel);
			starimage2.setBackgroundResource(R.drawable.diamondyel);

			break;
		case 3:
			starimage1.setBackgroundResource(R.drawable.diamondyel);
			starimage2.setBackgroundResource(R.drawable.diamondyel);
			starimage3.setBackgroundResource(R.drawable.diamondyel);
			break;
		case 4:
			starimage1.setBackgroundResource(R.drawable.crownyel);

			break;
		case 5:
			starimage1.setBackgroundResource(R.drawable.crownyel);
			starimage2.setBackgroundResource(R.drawable.crownyel);

			break;
		case 6:
			starimage1.setBackgroundResource(R.drawable.crownyel);
			starimage2.setBackgroundResource(R.drawable.crownyel);
			starimage3.setBackgroundResource(R.drawable.crownyel);

			break;
		default:

			starimage1.setBackgroundResource(R.drawable.crownyel);
			starimage2.setBackgroundResource(R.drawable.crownyel);
			starimage3.setBackgroundResource(R.drawable.crownyel);
			break;
		}
	
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(this.getFilesDir().getAbsolutePath() + "/"
				+ MyiApplication.songDatabaseName, null);

		// The grade, the score and the speed below are each written only when they beat the value
		// the song list passed in.
		if (song_achievement > in_database_gread)
		{

			sqLiteDatabase.execSQL("update '" + table + "' set gread = ? where egname = ?", new Object[]
			{ String.valueOf(song_achievement), nameid });

		}


		TextView finalscore_text = new TextView(this);

		finalscore_text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		finalscore_text.setTextColor(Color.WHITE);
		finalscore_text.setTextSize(100);
		finalscore_text.setText(String.valueOf(score));
		LayoutParams finalscore_text_lp = new LayoutParams(LayoutParams.MATCH_PARENT, screen_height/5);
		finalscore_text_lp.topMargin = screen_height / 10 * 3;
		gameoverlayout.addView(finalscore_text, finalscore_text_lp);

		TextView backscore_text = new TextView(this);

		backscore_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		backscore_text.setTextColor(Color.WHITE);
		backscore_text.setTextSize(20);

		// The note sent after a new best score differs from the one sent after no new best.
		if (score > in_database_data)
		{
			soundstop(6);


			sqLiteDatabase.execSQL("update '" + table + "' set score = ? where egname = ?", new Object[]
			{ String.valueOf(score), nameid });
			backscore_text.setTextColor(Color.RED);
			backscore_text.setText(getString(R.string.bestscore) + " " + String.valueOf(score));

		} else
		{
			soundstop(7);
			backscore_text.setText(getString(R.string.bestscore) + " " + String.valueOf(in_database_data));
		}
		backscore_text.setTypeface(MyiApplication.typeface);
		LayoutParams backscore_text_lp = new LayoutParams(LayoutParams.MATCH_PARENT, screen_height / 10);
		backscore_text_lp.topMargin = screen_height / 2;
		gameoverlayout.addView(backscore_text, backscore_text_lp);

		// Consuming every touch keeps taps from reaching the tile layer underneath.
		gameoverlayout.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		TextView math_value_text = new TextView(this);
		math_value_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		math_value_text.setBackgroundResource(R.drawable.shape_velocitybg);
		math_value_text.setTextColor(Color.WHITE);
		math_value_text.setTextSize(20);
		math_value_text.setTypeface(MyiApplication.typeface);

		// Speed as 10000 / translatetime: 1000 ms gives 10.00 and 750 ms gives 13.33. velocity_f
		// is raised so a later result page on this screen compares against the new best.
		float temp_save_velocity = 10000f / translatetime;

		if (temp_save_velocity > velocity_f)
		{
			soundstop(6);

			sqLiteDatabase.execSQL("update '" + table + "' set velocity = ? where egname = ?", new Object[]
			{ String.valueOf(temp_save_velocity), nameid });
			velocity_f = temp_save_velocity;
			math_value_text.setTextColor(Color.RED);

		} else
		{
			soundstop(7);
		}

		sqLiteDatabase.close();


		math_value_text.setText(getString(R.string.heightvelocity) + " "
				+ String.format("%.2f", temp_save_velocity));

		LayoutParams math_value_text_lp = new LayoutParams(LayoutParams.MATCH_PARENT, screen_height / 20);
		math_value_text_lp.topMargin = screen_height * 2 / 3 + screen_height / 20;
		gameoverlayout.addView(math_value_text, math_value_text_lp);

		Button menu_button = new Button(this);
		menu_button.setBackgroundResource(R.drawable.dialogbutton_menu);
		LayoutParams menu_button_lp = new LayoutParams(screen_width / 8, screen_width / 8);
		menu_button_lp.leftMargin = screen_width / 12;
		menu_button_lp.topMargin = screen_height - screen_width / 5;
		gameoverlayout.addView(menu_button, menu_button_lp);

		// Clears the run, resets the static cursor, sets result code 100 for the caller and
		// finishes.
		menu_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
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
				ActivityTilesAnimClsssicGut.this.setResult(100);
				finish();
			}
		});

		Button refresh_button = new Button(this);
		refresh_button.setBackgroundResource(R.drawable.dialogbutton_ref);
		LayoutParams refresh_button_lp = new LayoutParams(screen_width / 8, screen_width / 8);
		refresh_button_lp.leftMargin = screen_width / 2 - screen_width / 16;
		refresh_button_lp.topMargin = screen_height - screen_width / 5;
		gameoverlayout.addView(refresh_button, refresh_button_lp);

		// The share button sits at the right, with the +1 picture drawn just above it.
		Button share_button = new Button(this);
		share_button.setBackgroundResource(R.drawable.dialogbutton_share);
		LayoutParams share_button_lp = new LayoutParams(screen_width / 8, screen_width / 8);
		share_button_lp.leftMargin = screen_width - screen_width / 12 - screen_width / 8;
		share_button_lp.topMargin = screen_height - screen_width / 5;
		gameoverlayout.addView(share_button, share_button_lp);

		ImageView addonemedil = new ImageView(this);
		addonemedil.setBackgroundResource(R.drawable.addonemedil);
		LayoutParams addonemedilog_lp = new LayoutParams(screen_width / 8, screen_width / 8);
		addonemedilog_lp.leftMargin = screen_width - screen_width / 12 - screen_width / 8;
		addonemedilog_lp.topMargin = screen_height - screen_width / 5 - screen_width / 8;
		gameoverlayout.addView(addonemedil, addonemedilog_lp);

		share_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Share needs both storage permissions before the share image is built.
				int read_permission = ContextCompat.checkSelfPermission(ActivityTilesAnimClsssicGut.this,
						Manifest.permission.READ_EXTERNAL_STORAGE);
				int write_permission = ContextCompat.checkSelfPermission(ActivityTilesAnimClsssicGut.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// Both storage permissions are needed
				// before building the share image; otherwise they are requested under code 124.
				if (read_permission == PackageManager.PERMISSION_GRANTED && write_permission == PackageManager.PERMISSION_GRANTED)
				{
					AndroidShareUtil androidShareUtil = new AndroidShareUtil();
					final AndroidShareUtil.ShareData shareData = new AndroidShareUtil.ShareData("11", "22");
					AndroidShareUtil.performShareWithImage(shareData, ActivityTilesAnimClsssicGut.this, null);
					showsharedialog(androidShareUtil);
				} else
					ActivityCompat.requestPermissions(ActivityTilesAnimClsssicGut.this, new String[]
					{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 124);

			}
		});

		refresh_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Keeps the run's score and grade as the best ones when the result page saved them,
				// then clears the run and rebuilds the 7-tile stack, with the speed back at 1000 ms.
				if (score > in_database_data)
				{
					in_database_data = score;

				}
				if (song_achievement > in_database_gread)
				{
					in_database_gread = song_achievement;
				}
				tileviewList.clear();
				score = 0;
				score_view.setText(String.valueOf(score));
				sounbackadd_c = 0;
				counter_times = 0;
				song_achievement = 0;
				revive_counter = 0;
				tileslayout.removeAllViews();
				freamlayout.removeView(gameoverlayout);
				tileslayout.setFocusable(true);

				translatetime = 1000;

				// 准备tiles
				for (int f = 0; f < 7; f++)
					prepareTiles();
				// 准备firsttiles
				firstTilesSetListener();
			}
		});

	}

	/**
	 * Share sheet with four buttons: one Facebook link share and two ACTION_SEND intents aimed at
	 * set app packages, whose request codes onActivityResult answers with +1; the fourth button
	 * has an empty handler. The dialog can be cancelled.
	 */
	private void showsharedialog(final AndroidShareUtil androidShareUtil)
	{

		final Dialog alertDialogplus = new Dialog(ActivityTilesAnimClsssicGut.this,R.style.CustomDialogStyle);
		Window window=alertDialogplus.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		alertDialogplus.setCancelable(true);
		window.setContentView(R.layout.alter_diaglo_share);		

		ImageButton sharefacebook = (ImageButton)window.findViewById(R.id.sharefacebook);

		ImageButton shareline = (ImageButton)window.findViewById(R.id.shareline);

		ImageButton sharewhatsapp = (ImageButton)window.findViewById(R.id.sharewhatsapp);

		ImageButton sharekakao = (ImageButton)window.findViewById(R.id.sharekakao);
		sharefacebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialogplus.dismiss();
				ShareLinkContent shareLinkContent = null;
				shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName())).build();
				// A new callback manager is made per share and cleared in every outcome, so
				// onActivityResult forwards results only while a share is pending. A successful
				// share adds one to the stored value.
				callbackManager = CallbackManager.Factory.create();
				final ShareDialog shareDialog = new ShareDialog(ActivityTilesAnimClsssicGut.this);

				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
				{
					@Override
					public void onSuccess(Sharer.Result result)
					{
						callbackManager=null;					
						DebugLogger.log("onSuccess=============result===" + result.getPostId());
						addmedical();
					}

					@Override
					public void onCancel()
					{
						DebugLogger.log("onCancel=============" );
						callbackManager = null;

					}

					@Override
					public void onError(FacebookException error)
					{
						callbackManager = null;
					}
				}, 345);
				shareDialog.show(shareLinkContent);
			}
		});

		shareline.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialogplus.dismiss();

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				// The chooser's request code 33 adds one to the stored value in onActivityResult
				// whatever the chooser returns.
				intent.setPackage("jp.naver.line.android");

				String text = getString(R.string.shared_string) + "https://play.google.com/store/apps/details?id="
						+ ActivityTilesAnimClsssicGut.this.getPackageName();

				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "fine");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivityForResult(Intent.createChooser(intent, "Share with"), 33);

			}
		});
		sharekakao.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});

		sharewhatsapp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialogplus.dismiss();

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setPackage("com.whatsapp");

				String text = getString(R.string.shared_string) + "https://play.google.com/store/apps/details?id="
						+ ActivityTilesAnimClsssicGut.this.getPackageName();

				// The image built by AndroidShareUtil is attached when it produced a URI;
				// otherwise plain text is shared. Request code 10 adds one only on RESULT_OK.
				if (androidShareUtil.uri != null)
				{

					intent.putExtra(Intent.EXTRA_STREAM, androidShareUtil.uri);
					intent.setType("image/jpg");
				} else
				{
					intent.setType("text/plain");
				}

				intent.putExtra(Intent.EXTRA_SUBJECT, "fine");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivityForResult(Intent.createChooser(intent, "Share with"), 10);

			}
		});
		alertDialogplus.show();

	}

	/**
	 * Pauses every started tile's animator under the list lock; tiles never started have no
	 * animator and are skipped.
	 */
	private void pauseANIM()
	{

		synchronized (tileviewList)
		{
			for (MyTiles item : tileviewList)
			{
				if (item.animator != null)
					item.animator.pause();
			}

		}
	}

	/**
	 * Shows the score and pulses it with the shared scale animation.
	 */
	private void changescore(int sc)
	{

		score_view.setText(String.valueOf(sc));
		score_view.startAnimation(scale_note_Animation);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// For code 124 the share proceeds only if grantResults[1] is granted. In the request order
		// that is READ_EXTERNAL_STORAGE.
		if (requestCode != 124)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
		{
			AndroidShareUtil androidShareUtil = new AndroidShareUtil();
			AndroidShareUtil.performShareWithImage(new AndroidShareUtil.ShareData("11", "22"), this, null);
			showsharedialog(androidShareUtil);
		}
	}

	/**
	 * Board touch handling by pointer. Every touch is consumed, so the layer keeps getting the
	 * rest of each gesture.
	 */
	private class tileslayoutOnTouchLisner implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getActionMasked();

			int pointerIndex = event.getActionIndex();
			int pointerId = event.getPointerId(pointerIndex);
			switch (action)
			{
			// Each new finger is hit-tested at its own coordinates, so two fingers can press two
			// tiles.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				actionDOWN(event.getX(pointerIndex), event.getY(pointerIndex));
				break;
			// For ACTION_MOVE getActionIndex returns 0, so only the first pointer's position is
			// checked, and only while a hold is open.
			case MotionEvent.ACTION_MOVE:
				if (longtoase_pressed)
				{
					getlongtoastMove(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
				}

				break;
			// Each lifted finger ends a hold only if it is over a hold bar.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				getlongtoastUP(event.getX(pointerIndex), event.getY(pointerIndex));

				break;

			}

			return true;
		}
	}

	/**
	 * Background loop that drifts the views in circularList. It spins while timer_looper is set,
	 * doing nothing while the run is paused. Views are changed only on the UI thread.
	 */
	private class GameThread extends Thread
	{
		public void run()
		{
			super.run();

			while (timer_looper)
			{
				if (is_running)
				{
					endtime = System.nanoTime();

					// Elapsed nanoseconds are cut into two-second slots; for example, 5.3e9 ns
					// since begintime is slot 2. A larger slot than last time triggers one upward
					// step.
					long slot = (endtime - begintime) / circularInterval;
					if (slot > Circulartimer_period)
					{
						Circulartimer_period = slot;

						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								for (FrameLayout item : circularList)
								{
									random.nextInt(100);
									LayoutParams layoutParams = (LayoutParams) item.getLayoutParams();
								
										layoutParams.topMargin = layoutParams.topMargin - circular_movestep;
							

									// A view that has left the top is moved to a random x and a
									// random height between mid-screen and one and a half screens
									// down.
									if (layoutParams.topMargin < -item.getHeight())
									{
										layoutParams.topMargin = screen_height / 2 + random.nextInt(screen_height);
										layoutParams.leftMargin = random.nextInt(screen_width);

									}
									circularlayout.updateViewLayout(item, layoutParams);
								}
							}
						});

					}
				}
			}
		}
	}

}
