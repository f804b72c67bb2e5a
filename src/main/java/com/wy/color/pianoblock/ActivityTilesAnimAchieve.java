/*
 * Runs a falling-tile piano game in four lanes and drives it entirely from code-built views. It
 * reads a melody from the launching intent and builds one tile per melody entry, stacking each
 * tile above the previous one. ObjectAnimators slide the tiles down the screen. Tapping a tile
 * plays its notes and scores it, and holding a taller tile grows a hold bar for bonus points. A
 * tile that reaches the end unpressed, or a tap on empty space, stops play and may offer one
 * revive before a result overlay appears. The order is: onCreate reads data, onResume queues seven
 * tiles and arms the bottom one, the first touch starts every tile falling, and each pressed tile
 * that finishes its fall spawns a new one through addTiles, with tileviewList, sounbackadd_c and
 * translatetime shared by all these steps.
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

/**
 * Game state lives in fields that UI callbacks, animator listeners and GameThread all read and
 * write, so the tile list is a synchronized list and several walks over it also lock it.
 */
@SuppressLint("NewApi")
public class ActivityTilesAnimAchieve extends Activity{

	private FrameLayout freamlayout;
	private FrameLayout tileslayout;
	Runnable GAME_THREAD;
	int sdk=Build.VERSION.SDK_INT;
	private int screen_height;
	private int screen_width;
	private int block_width;
	private double block_height;
	private int screen_height_half;
	private int screen_width_half;
	private int pressed_block_up;
	private int pressed_block_down;
	private int[] pressedkey;
	private int score;
	public static int sounback_c;
	/**
	 * Index into melody of the next tile to build; being static it outlives one instance of this
	 * screen, which is why onCreate and the exit paths set it back to zero.
	 */
	public static int sounbackadd_c;
	public static int start_c;
	public static int startadd_c;
	private int speed_width;
	private int speed_height;
	int lifesize;
	private FrameLayout scorelayout;
	TextView score_view;
	int note_length;
	int score_perfact;
	Animation scale_note_Animation;
	Animation scale_tiledot_Animation;
	float score_animation_translate;
	private Random random;
	private boolean is_end;
	private String name;
	private boolean lock;
	private int switch_last;
	private int note_front;
	AnimationDrawable anim;
	public long begintime;
	AnimationSet dotanimationSet1;
	int rulor;
	private int in_database_data;
	private int bottom_key_height;
	private int over_line;
	int animation_end_position;
	private int id;
	MyView pastlongtoast;
	long past_sqe_num;
	int gold_num;
	int bucuo;
	int perfact;
	int star_num;
	int upgold_num;
	int lifeview_top;
	int lifeview_left;
	private FrameLayout circularlayout;
	private int bpm;
	private MyiApplication application;
	private int mini_tileslength;
	private List<MyFrameLayout> piano_key_list=Collections.synchronizedList(new ArrayList<MyFrameLayout>());;//所有琴键的集合。
	private List<MyFrameLayout> piano_add_animation_list=Collections.synchronizedList(new ArrayList<MyFrameLayout>());;
	private List<Backsound_block> backmelody_list=Collections.synchronizedList(new ArrayList<Backsound_block>());;
	private ArrayList<MyFrameLayout> bottom_key_list=new ArrayList<MyFrameLayout>();
	private ArrayList<Bitmap> recory_bitmap=new ArrayList<Bitmap>();
	private ArrayList<Bitmap> drop_bitmapsl=new ArrayList<Bitmap>();
	private ArrayList<Bitmap> drop_bitmapsr=new ArrayList<Bitmap>();
	HashMap<Integer, ArrayList<int[]>>  backmelody;////音符的集合
	List<ArrayList<int[]>> melody;
	/**
	 * Distance in pixels a hold bar reaches above the touch point, an eighth of the screen height,
	 * so 240 on a 1920-pixel screen.
	 */
	int longtoast_d;
	private boolean[] havePlayed=new boolean[22];
	private boolean can_addtile=true;
	/**
	 * True while taps score and a miss ends the run; each game-over path clears it first, so a
	 * second miss at the same moment does nothing.
	 */
	private boolean is_running=false;
	/**
	 * Keeps GameThread looping; drop_start sets it.
	 */
	private boolean timer_looper=false;
	String [] yuepu_string_melodic;
	String [] yuepu_string_backed;
	private int musical_note_melodic_counter=0;
	private int note_space=300;
	
	private long animation_time=800;//给动画的时间
	Handler handler_show_inmob;
	private Handler move_handler;
	private int[] drawable_star_big= new int[]{R.drawable.start3,R.drawable.start4};
	int[] drawable_fallingstars=new int[] { R.drawable.falling_star1,R.drawable.falling_star2, R.drawable.falling_star3,
			R.drawable.falling_star4, R.drawable.falling_star5 };
	private boolean is_shautdown=false;
	/**
	 * Extra pixels above a tile's top edge that still count as a hit in get_pressedTile, half a
	 * lane width.
	 */
	int zoom_xd;
	int gread=0;

	 ///////按键的范围
	 int [] sound_dao={24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97};
	 int []sound_ruo={26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99};
	 int []sound_mi={28, 40, 52, 64, 76, 88, 100};
	 int []sound_fa={29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102};
	 int []sound_sao={31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104};
	 int []sound_la={33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106};
	 int []sound_xi={35, 47, 59, 64, 71, 83, 95, 107};
	 long timer_period=0;
	 long move_period=0;
	 long UItimer_period=0;
	 long Circulartimer_period=0;
	 long Logic_period=0;
	 long backmelody_add_period=0;
	 public long begindrop_time=Long.MAX_VALUE;
	 boolean  is_begindrop=false;
	 boolean  is_backsounbegin=false;
	 public long endtime=0;//音乐开始后的的时间
	 int falling_star_width;
	 int falling_star_height;
	int default_tileWidth;
	int default_tileHeight;
	boolean auto_sound=true;
	int rulor_c=0;
	private List<MyFrameLayout> speedlist=new ArrayList<MyFrameLayout>();
	long[] pattern=new long[]{10,200}; 
	int perfact_score=1,is_congorover=1;
	List<MyFrameLayout> over=new ArrayList<MyFrameLayout>();
	int miss_animtion_time=300;
	ArrayList<View> gameoverviews=new ArrayList();
	boolean show_over=false;
	List<MyFrameLayout> starview=new ArrayList<MyFrameLayout>();
	boolean is_levelup=false;
	boolean is_hightset=false;
	int soso;
	int speed;
	/**
	 * Milliseconds a tile takes to travel one screen height; starTranslateAnim scales every
	 * duration from it, and tile spawns lower it step by step down to a floor, so play speeds up.
	 */
	int translatetime=1100;	
 /**
  * Live tiles in queue order, lowest on screen first, so index 0 is the next tile to reach the
  * bottom.
  */
 private List<MyTiles> tileviewList= Collections.synchronizedList(new ArrayList<MyTiles>());
 int speedInterval=750000;
 /**
  * Nanoseconds per GameThread step: 2,000,000,000 ns is two seconds.
  */
 int circularInterval=2000000000;
 int circular_movestep=1;
 List<FrameLayout> circularList=new ArrayList<FrameLayout>();
 TextView song_view;
 List<MyView> longtiletoastList=new ArrayList<MyView>();
 int inc_animationtime=0;
 /**
  * Icons earned this run, 0 to 6: values 1 to 3 count diamonds and 4 to 6 count crowns.
  */
 int song_achievement=0;
 /**
  * Melody entries between two icons, a third of the melody length once it is read.
  */
 int song_achievement_space=1;
 int melodysize;
 /**
  * Counts misses and revives in this run; the continue dialog only appears while it is below 2
  * after a miss, which allows a single revive.
  */
 int revive_counter=0;
 String songname;
 Vibrator vibrator;
 boolean longtoase_pressed=false;
 long tomer_drop_counter=0;
 boolean started=false;
 List<MyTiles> removedtiles=new ArrayList<MyTiles>(); 
 List<MyView> removedtile_ring=new ArrayList<MyView>(); 
 List<MyView> removedtiles_line=new ArrayList<MyView>(); 
 List<MyView> removedtiles_dot=new ArrayList<MyView>(); 
 /**
  * Times addTiles has wrapped back to the start of the melody; after the first wrap the speed
  * floor drops from 750 to 500 ms.
  */
 int counter_times=0;
 boolean speedtime=false;
 /**
  * Set by addTiles: how much translatetime drops for the current tile (0 or 1), and the modulus
  * that decides it.
  */
 int reduce_interval=1;
 int counter_translatetime=1;
 private String table;
 private int progress_max;
 AnimationSet dotanimationSet;
 /**
  * Lane of the last tile placed, so getleftRnadom can avoid repeating it.
  */
 int the_past_left=0;
 int add_counter=0;
 int move_step_px=2;
@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    sounbackadd_c = 0; // each new screen plays the song from its start
    application=(MyiApplication)getApplication();
    // Without the permission flag the launcher activity is started over this one with CLEAR_TOP
    // and the activity list is reset to hold only this instance; the setup below still runs.
    if(!application.isPermissionGranted()){
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    	MyiApplication myapp=(MyiApplication)getApplication();
        myapp.resetActivities();
    		 myapp.getActivities().add(this);
  }
    // Hardware volume keys adjust the media stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
     this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

     getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);   
     DisplayMetrics dm = new DisplayMetrics();    
      getWindowManager().getDefaultDisplay().getMetrics(dm);    
     // Most sizes below are fractions of the screen height, so the layout scales with the device.
     screen_height=dm.heightPixels;
    falling_star_width=(int) (0.24444444477558136*screen_height);
    falling_star_height=(int) (0.03888889029622078*screen_height);
    block_height=0.06666667014360428*screen_height;
    // A 300-pixel value for a 1080-pixel-tall screen, scaled: 1920 gives 300*1920/1080 = 533, with
    // integer division before conversion.
    score_animation_translate=300*screen_height/1080;
    screen_height_half= screen_height/2;    
    screen_width=dm.widthPixels;
    screen_width_half=screen_width/2;
    block_width=screen_width/7;//7为屏幕布局七等分
    pressed_block_up=(int) (screen_height_half+block_height);
    pressed_block_down=(int) (pressed_block_up+block_height);//这个按键的位置为block_height的高度	
    bottom_key_height=screen_height-pressed_block_down;
   over_line=(int)(screen_height-block_height);//游戏结束的位置
    havePlayed=new boolean[21];
    speed_width=13*screen_height/1080;
    speed_height=34*screen_height/1080;
    lifesize=120*screen_height*2/5400;
   // Four lanes and quarter-height tiles: a 1080x1920 screen gives 270x480 tiles, longtoast_d 240
   // and zoom_xd 135.
   default_tileWidth=screen_width/4;
   default_tileHeight=screen_height/4;
   longtoast_d=screen_height/8;
   zoom_xd=default_tileWidth/2;
    for(int i=0;i<havePlayed.length;i++){
    	havePlayed[i]=false;
    }
     pressedkey=new int[10];
    for(int i=0;i<pressedkey.length;i++){
    	pressedkey[i]=-1;//默认都没有被使用，点击的时候使用的。
    	}	
	random=new Random();
	score_perfact=note_length*4;

	 // freamlayout is the root, and children added later draw above earlier ones, so the order
	 // below sets the layers: decorations, gradient, lane lines, tiles, score strip, and later the
	 // overlays.
	 freamlayout=new MyFrameLayout(this);

	 freamlayout.setBackgroundResource(R.drawable.tilesbg);
	 FrameLayout.LayoutParams p= new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	 freamlayout.setLayoutParams(p);
	 
	 setContentView(freamlayout);	 
	 
	 
	 circularlayout= new FrameLayout(this);
	 circularlayout.setBackgroundColor(Color.TRANSPARENT);
	 LayoutParams pc=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	 pc.gravity=Gravity.LEFT|Gravity.TOP;
	 pc.leftMargin=0;
	 pc.topMargin=0;
	 freamlayout.addView(circularlayout,pc);
	 
	 
	 new RenderScriptGaussianBlur(this);
	 int [] shapes={R.drawable.circularshape_0,R.drawable.circularshape_1,R.drawable.circularshape_2,R.drawable.circularshape_3,R.drawable.circularshape_10,R.drawable.circularshape_11};
	int randomcircular_counter=0;
	// Screens 720 pixels wide or less get two of each floating decoration; wider ones get five.
	if(screen_width<721)
		randomcircular_counter=2;
	else
		randomcircular_counter=5;
	// Each shape starts just below the bottom edge at a random x, sized from half a lane up to
	// just under one and a half lanes. It rises screen_height-100 pixels over 10 s while turning
	// to a random angle from -90 to 89 degrees and fading to 0.3, and repeats forever; start
	// offsets of one second per index stagger the shapes.
	for(int i=0;i<randomcircular_counter;i++){
		int extra_size=random.nextInt(default_tileWidth);
		MyImageView shape=new MyImageView(this);
		shape.setBackgroundResource(shapes[random.nextInt(6)]);
		LayoutParams  shape_lp=new FrameLayout.LayoutParams((default_tileWidth/2)+extra_size,(default_tileWidth/2)+extra_size);
		shape_lp.gravity=Gravity.LEFT|Gravity.TOP;
		shape_lp.leftMargin=random.nextInt(screen_width);
		shape_lp.topMargin=screen_height;
		circularlayout.addView(shape, shape_lp);
		AnimationSet anim_set=new AnimationSet(true);
		// The from and to x are both 1, so the shape only moves vertically.
		TranslateAnimation rise=new TranslateAnimation(1f, 1f, 0f, (float)-(screen_height-100));  
		rise.setDuration(10000);
		rise.setStartOffset(1000*i);
		rise.setRepeatCount(Animation.INFINITE);
		anim_set.addAnimation(rise);
		int degree=random.nextInt(180)-90;
		RotateAnimation spin=new RotateAnimation(0, degree);
		spin.setStartOffset(1000*i);
		spin.setDuration(10000);
		spin.setRepeatCount(Animation.INFINITE);
		anim_set.addAnimation(spin);
		AlphaAnimation fade=new AlphaAnimation(1, 0.3f);
		fade.setDuration(10000);
		fade.setRepeatCount(Animation.INFINITE);
		fade.setStartOffset(1000*i);
		anim_set.addAnimation(fade);
		shape.setAnimation(anim_set);
		anim_set.startNow();
	}
	
	// Same pattern for snow flakes, sized from an eighth to just under a quarter of a lane; they
	// start 100 pixels above the top and fall one screen height.
	for(int i=0;i<randomcircular_counter;i++){
		int extra_size=random.nextInt(default_tileWidth/8);
		MyImageView flake=new MyImageView(this);
		flake.setBackgroundResource(R.drawable.snow_flakes_pic);
		LayoutParams  flake_lp=new FrameLayout.LayoutParams((default_tileWidth/8)+extra_size,(default_tileWidth/8)+extra_size);
		flake_lp.gravity=Gravity.START|Gravity.TOP;
		flake_lp.leftMargin=random.nextInt(screen_width);
		flake_lp.topMargin=-100;
		circularlayout.addView(flake, flake_lp);
		AnimationSet anim_set=new AnimationSet(true);
		TranslateAnimation fall=new TranslateAnimation(1f, 1f, 0f, (float)(screen_height));  
		fall.setDuration(10000);
		fall.setStartOffset(1000*i);
		fall.setRepeatCount(Animation.INFINITE);
		anim_set.addAnimation(fall);
		int degree=random.nextInt(180)-90;
		RotateAnimation spin=new RotateAnimation(0, degree);
		spin.setStartOffset(1000*i);
		spin.setDuration(10000);
		spin.setRepeatCount(Animation.INFINITE);
		anim_set.addAnimation(spin);
		AlphaAnimation fade=new AlphaAnimation(1, 0.3f);
		fade.setDuration(10000);
		fade.setRepeatCount(Animation.INFINITE);
		fade.setStartOffset(1000*i);
		anim_set.addAnimation(fade);
		flake.setAnimation(anim_set);
		anim_set.startNow();
	}
	 
	 LinearLayout linev=new LinearLayout(this);
	 FrameLayout.LayoutParams  pvv=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	 pvv.gravity=Gravity.LEFT|Gravity.TOP;
	 pvv.leftMargin=0;
	 pvv.topMargin=0;	 
	 freamlayout.addView(linev, pvv);	
	 // The gradient library animates the background of this full-screen layout with a 4000 ms
	 // transition.
	 FlowingGradientClass grad=new FlowingGradientClass()
	 .setBackgroundResource(R.drawable.trans) 
	 .onLinearLayout(linev) 
	 .setTransitionDuration(4000); 
	grad.start(); 
	// Four 1-pixel white lines at x = 0, W/4, W/2 and 3W/4 mark the lane edges, which is 0, 270,
	// 540 and 810 on a 1080-pixel-wide screen.
	for(int i=0;i<4;i++){
		LinearLayout layout =new LinearLayout(this); 	
	     layout.setBackgroundColor(Color.WHITE) ;
		 FrameLayout.LayoutParams  ptt = new FrameLayout.LayoutParams(1, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		 ptt.gravity=Gravity.LEFT|Gravity.TOP;
		 ptt.leftMargin=default_tileWidth*i;
		 ptt.topMargin=0;
		 freamlayout.addView(layout,ptt);
	}
	
	 // Every tile is a child of this layer, and its touch listener receives all taps, moves and
	 // releases on the board.
	 tileslayout=new MyFrameLayout(this);

	 tileslayout.setBackgroundColor(Color.TRANSPARENT);
	 LayoutParams  ptt1 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	 ptt1.gravity=Gravity.LEFT|Gravity.TOP;
	 ptt1.leftMargin=0;
	 ptt1.topMargin=0;
	 tileslayout.setOnTouchListener(new tileslayoutOnTouchLisner());
	 freamlayout.addView(tileslayout,ptt1);
	 tileslayout.setFocusable(true);
	 //////////////////////////////////////////得分框//////////////////////////////////////////////////////////////////	
	 scorelayout=new MyTilesFrame(this);
	 
	 scorelayout.setBackgroundColor(Color.TRANSPARENT);
	 // Score strip across the top, one lane width tall.
	 LayoutParams  pt1 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, default_tileWidth);
	 pt1.gravity=Gravity.LEFT|Gravity.TOP;
	 pt1.leftMargin=0;
	 pt1.topMargin=0;
	 freamlayout.addView(scorelayout,pt1);
	
	 score_view=new TextView(this);
	 score_view.setGravity(Gravity.CENTER_HORIZONTAL);
	 score_view.setTypeface(MyiApplication.typeface);
	 score_view.setTextColor(Color.RED);
	 score_view.setTextSize(25);
	 FrameLayout.LayoutParams pttt = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	 pttt.gravity=Gravity.LEFT|Gravity.TOP;
	 pttt.leftMargin=0;
	 pttt.topMargin=5;
	 scorelayout.addView(score_view,pttt);
//////////////动画
	scale_note_Animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,  
	        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); //分别是x轴的开始缩放比例，缩放后的比例，y轴开始缩放比，缩放后比例，参考坐标 
			scale_note_Animation.setDuration(300);  // 设置动画持续时间 
	
	DebugLogger.log("add-----------tileslayout");
	
	 // One shared set scales a hold ring up to ten times its size over 300 ms, slowing as it goes;
	 // actionDOWN attaches it to each new ring.
	 dotanimationSet=new AnimationSet(true);
	 Animation animation3 = new ScaleAnimation(1.0f, 10f, 1.0f, 10f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation3.setDuration(300);  // 设置动画持续时间 
		animation3.setInterpolator(new DecelerateInterpolator());
		dotanimationSet.addAnimation(animation3);
	///////////////////////分解选项/////////////////////////////////////////////////////////
	Intent intent=getIntent();
	name=intent.getStringExtra("egname");
    // Absent extras fall back to defaults: 500 for note_space_time and 0 for the others.
    note_space=intent.getIntExtra("note_space_time",500);
    id=intent.getIntExtra("_id",0);
    bpm=intent.getIntExtra("bpm",0);
    // Note length that counts as one tile height when addTiles and prepareTiles size a tile.
    mini_tileslength=intent.getIntExtra("mini_tileslength", 0);
    // With no score passed in, gold_full is set to 10, otherwise to 5.
    in_database_data=intent.getIntExtra("score",0);
    if(in_database_data==0)
    	MyiApplication.gold_full=10;
    else
    	MyiApplication.gold_full=5;
    lock=intent.getBooleanExtra("lock", false);
    is_end=intent.getBooleanExtra("is_end",false);
    switch_last=intent.getIntExtra("switch_last",0);
    note_front=intent.getIntExtra("note_front",0);
    score_perfact=note_length*4;

	///////////////////////////////////音符提取//////////////////////////////////////////////	
	{
		try {


            Bundle bundle=getIntent().getExtras();
        	// melody holds one list of note arrays per tile, and backmelody is a map keyed by
        	// integer; both arrive as serializable extras.
        	Serializable serializablex = bundle.getSerializable("serial_back_melody");
        	Serializable serializables = bundle.getSerializable("serial_melody");
        	bundle.getSerializable("sequence_speed");
            songname=(String)bundle.getSerializable("name");
            table=(String)bundle.getSerializable("table");
			// Both collections must be present, otherwise the activity finishes; any exception
			// while reading them is caught and dropped.
			if(serializables!=null&&serializablex!=null){
            	melody=(List<ArrayList<int[]>>) serializables;
            	melodysize=melody.size();
            	// For example, 90 entries give an icon every 30 tiles.
            	song_achievement_space=melodysize/3;
            	song_achievement=0;
            	backmelody=(HashMap<Integer, ArrayList<int[]>>) serializablex;
			}
			else{
				finish();
			}
		}catch (Exception ex) {
		}
}
	
}


/**
 * Builds the next tile from the melody, places it just above the highest queued tile and starts
 * its fall. It is called each time a pressed tile finishes falling, so the queue keeps its length.
 */
private void addTiles() {

	   // Past the last entry, play wraps to the start and counter_times records a finished pass.
	   if(sounbackadd_c>melody.size()-1){
	    		 sounbackadd_c=0;
	    		 counter_times++;
	    	 }
	    	  final ArrayList<int[]> notes = melody.get(sounbackadd_c);

	 MyTiles tiles=new MyTiles(this);
	 tiles.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	tiles.soundlist = notes;
	tiles.melody_index=sounbackadd_c++;
	// The length is the third field of the first note. Both operands are int, so the division
	// truncates before it becomes a float: with mini_tileslength 120, a length of 250 gives times
	// 2 and a 960-pixel tile when the tile height is 480, and any length under 120 gives one tile
	// height.
	int note_real_len = notes.get(0)[2];
	
	float times = note_real_len/mini_tileslength;
	int imgV_length;
	if(times<1){
		imgV_length=default_tileHeight;
	}
	else{
		imgV_length=(int) (times*default_tileHeight);
	}
	// Tiles are capped at three tile heights.
	if(imgV_length>default_tileHeight*3)
	imgV_length=default_tileHeight*3;

	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			default_tileWidth, imgV_length);
	lp.gravity=Gravity.LEFT|Gravity.TOP;
	int left =getleftRnadom()*default_tileWidth;
	
	lp.leftMargin = left;
	lp.height=imgV_length;
	
synchronized (tileviewList) {

	// Queued tiles carry translationY, so the last tile's on-screen y is used rather than its
	// topMargin, and the new tile's bottom meets that tile's top. An empty list puts a
	// normal-height tile in the bottom row.
	if(tileviewList.size()>0){
		MyTiles lastview = tileviewList.get(tileviewList.size()-1);
		int[] last_position = new int[2];
		lastview.getLocationOnScreen(last_position);
		lp.topMargin=last_position[1]-imgV_length;
	   }else{
			lp.topMargin=screen_height-(default_tileHeight);
			lp.height=default_tileHeight;
			tiles.is_longdrop=0;
	   }
	
	tiles.setBackgroundResource(R.drawable.tileshapedefault);
	// Taller tiles are hold tiles. They get a 2-pixel yellow line down the middle starting half a
	// lane width below the top, a small dot near the top tagged "topring" that the finished hold
	// removes, and a ring near the bottom tagged "ring".
	if(lp.height>default_tileHeight){
		tiles.is_longdrop=1;
		View view=new View(this);
		view.setBackgroundColor(Color.rgb(252, 231, 3));
		LayoutParams fp=new FrameLayout.LayoutParams(2, lp.height-default_tileWidth);
		fp.gravity=Gravity.LEFT|Gravity.TOP;
		fp.leftMargin=default_tileWidth/2-1;
		fp.topMargin=default_tileWidth/2;
		tiles.addView(view,fp);
		view.setTag("line");
		
		View dot=new View(this);
		dot.setBackgroundResource(R.drawable.circularshape_dot);
		LayoutParams fp1=new FrameLayout.LayoutParams(default_tileWidth/8, default_tileWidth/8);
		fp1.gravity=Gravity.LEFT|Gravity.TOP;
		fp1.leftMargin=default_tileWidth/2-default_tileWidth/16;
		fp1.topMargin=default_tileWidth/2;
		dot.setTag("topring");
		tiles.addView(dot,fp1);
		
		View ringview=new View(this);
		ringview.setBackgroundResource(R.drawable.shadering_001);
		LayoutParams fp2=new FrameLayout.LayoutParams(default_tileWidth/4, default_tileWidth/4);
		fp2.gravity=Gravity.LEFT|Gravity.TOP;
		fp2.leftMargin=default_tileWidth/2-default_tileWidth/8;
		fp2.topMargin=lp.height-default_tileWidth/2;
		ringview.setTag("ring");
		tiles.addView(ringview,fp2);
		
		
	}
	tiles.setLayoutParams(lp);

	tileslayout.addView(tiles,lp);
	add_counter++;
			// Below 750 ms, (810 - translatetime)/30 is the modulus: 600 gives 7, so only every
			// seventh melody index skips the drop. From 750 up the modulus is 2, so the speed
			// drops on every other tile.
			if(translatetime<750)
				counter_translatetime=(810-translatetime)/30;
			else
				counter_translatetime=2;
					
			if(sounbackadd_c%counter_translatetime!=0)
				reduce_interval=1;
			else
				reduce_interval=0;

	// Both branches give screen_height minus topMargin, the distance that carries the tile's top
	// to the bottom edge so the tile ends fully off screen; a topMargin of -480 on a 1920 screen
	// gives 2400.
	int distance;
	if(lp.topMargin>=0)
		distance=screen_height-lp.topMargin;
	else
		distance=screen_height+Math.abs(lp.topMargin);//获取从目前位置的高度到最终高度的距离
	
			// On the first pass the speed drops by reduce_interval until it reaches 750, then
			// holds; later passes go down to 500. The time argument only covers the floor case,
			// because starTranslateAnim reads the field for the duration.
			if(counter_times<1){
				if(translatetime>750){
				int time=	translatetime-reduce_interval;
					translatetime=time;
				starTranslateAnim(tiles, distance, time);
				}else{
					starTranslateAnim(tiles, distance, 750);

				}
				}else{
					if(translatetime>500){
					int	time=translatetime-reduce_interval;
						translatetime=time;
						starTranslateAnim(tiles, distance, time);
					}else{
						starTranslateAnim(tiles, distance, 500);
						}
						}
}
}

/**
 * Builds one queued tile before play starts, but only while fewer than seven are queued. Unlike
 * addTiles, it places the tile from the last tile's topMargin because nothing has moved yet, adds
 * it to tileviewList itself, and does not wrap the melody index.
 */
private void prepareTiles() {
	if(tileviewList.size()<7){
	                 if(melody.get(sounbackadd_c)==null)
	                	 return ;
	   final ArrayList<int[]> notes = melody.get(sounbackadd_c);

	   MyTiles tiles=new MyTiles(this);
	   tiles.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	   tiles.soundlist = notes;
	   tiles.melody_index=sounbackadd_c++;
	   
	   // sounbackadd_c is 1 only right after entry 0 was taken, so that tile becomes the start
	   // tile with the start text.
	   if(sounbackadd_c==1){
		   tiles.isfirst=true;
		   TextView tl_text=new TextView(this);
		   tl_text.setGravity(Gravity.CENTER);
		   tl_text.setTextColor(Color.YELLOW);
		   tl_text.setTextSize(20);
		   tl_text.setText(getString(R.string.startgame));
		   LayoutParams fp=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		   tiles.addView(tl_text,fp);
	   }
	int note_real_len = notes.get(0)[2];
	
	float times = note_real_len/mini_tileslength;
	int imgV_length;
	if(times<1){
		imgV_length=default_tileHeight;
	}
	else{
		imgV_length=(int) (times*default_tileHeight);
	}
	if(imgV_length>default_tileHeight*3)
	imgV_length=default_tileHeight*3;

	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			default_tileWidth, imgV_length);
	lp.gravity=Gravity.LEFT|Gravity.TOP;
	int left =getleftRnadom()*default_tileWidth;
	
	lp.leftMargin = left;
	lp.height=imgV_length;
synchronized (tileviewList) {
	// Each new tile sits directly above the previous one; an empty list starts a normal-height
	// tile in the bottom row.
	if(tileviewList.size()>0){
		MyTiles lastview = tileviewList.get(tileviewList.size()-1);
		
		LayoutParams layoutParams = (FrameLayout.LayoutParams)lastview.getLayoutParams();
		lp.topMargin=layoutParams.topMargin-imgV_length;
	   }else{
			lp.topMargin=screen_height-(default_tileHeight);
			lp.height=default_tileHeight;
			tiles.is_longdrop=0;
	   }
		tiles.setBackgroundResource(R.drawable.tileshapedefault);
	// Same hold-tile decoration as in addTiles.
	if(lp.height>default_tileHeight){
		tiles.is_longdrop=1;
		View view=new View(this);
		view.setBackgroundColor(Color.rgb(252, 231, 3));
		LayoutParams fp=new FrameLayout.LayoutParams(2, lp.height-default_tileWidth);
		fp.gravity=Gravity.LEFT|Gravity.TOP;
		fp.leftMargin=default_tileWidth/2-1;
		fp.topMargin=default_tileWidth/2;
		tiles.addView(view,fp);
		
		View dot=new View(this);
		dot.setBackgroundResource(R.drawable.circularshape_dot);
		LayoutParams fp1=new FrameLayout.LayoutParams(default_tileWidth/8, default_tileWidth/8);
		fp1.gravity=Gravity.LEFT|Gravity.TOP;
		fp1.leftMargin=default_tileWidth/2-default_tileWidth/16;
		fp1.topMargin=default_tileWidth/2;
		dot.setTag("topring");
		tiles.addView(dot,fp1);
		
		View ringview=new View(this);
		ringview.setBackgroundResource(R.drawable.shadering_001);
		LayoutParams fp2=new FrameLayout.LayoutParams(default_tileWidth/4, default_tileWidth/4);
		fp2.gravity=Gravity.LEFT|Gravity.TOP;
		fp2.leftMargin=default_tileWidth/2-default_tileWidth/8;
		fp2.topMargin=lp.height-default_tileWidth/2;
		ringview.setTag("ring");
		tiles.addView(ringview,fp2);
	}

	tileslayout.addView(tiles,lp);
	add_counter++;
	tileviewList.add(tiles);
	}}
}
/**
 * Resets play flags and counters, records the start time, and starts GameThread, which runs while
 * timer_looper stays true.
 */
private void drop_start() {
	is_begindrop=false;
	is_backsounbegin=false;
	endtime=0;
	start_c=0;
	sounback_c=0;
	timer_looper=true;
	is_running = true;
	 begintime=System.nanoTime();
	new GameThread().start();//启动游戏主线程
 
}
/**
 * Loops without sleeping while timer_looper is true. While running, it divides elapsed nanoseconds
 * by circularInterval, and each time a new two-second slot begins it posts one step for every view
 * in circularList to the UI thread.
 */
private class GameThread extends Thread {
	
	@Override
	public void run() {
		super.run();
		while(timer_looper){
		if(is_running){
				endtime=System.nanoTime();
			   long slot=(endtime-begintime) / circularInterval;
			   if (slot>Circulartimer_period){
				  Circulartimer_period=slot;
				  runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

							for(FrameLayout view : circularList){
							     random.nextInt(100);
								FrameLayout.LayoutParams lp=(android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
								// Each view moves up by circular_movestep; once it is fully above
								// the top it jumps to a random x and to a y between mid-screen and
								// one and a half screen heights.
								lp.topMargin-=circular_movestep;
								if(lp.topMargin<-view.getHeight()){
									lp.topMargin=screen_height/2+random.nextInt(screen_height);
									lp.leftMargin=random.nextInt(screen_width);
								}
								circularlayout.updateViewLayout(view, lp);
							}
				}});
			   } 
				   
			}
		}
			
		}

}
/**
 * Starts a linear fall of translationY from 0 to distance, keeps the animator on the tile, adds
 * the tile to tileviewList if it is absent, and wires up the hold and end handling.
 */
private void starTranslateAnim(final MyTiles tile,int distance,int time) {
	 ObjectAnimator moveIn = ObjectAnimator.ofFloat(tile, "translationY",
				new float[] { 0, distance });
		moveIn.setInterpolator(new LinearInterpolator());
		// The duration is translatetime scaled by distance over screen height, so every tile moves
		// one screen height per translatetime ms whatever the time argument; 1000 ms with distance
		// 2400 on a 1920 screen gives 1250 ms.
		int duration_time=(int) ((translatetime*distance)/screen_height);
		moveIn.setDuration(duration_time);
		moveIn.start();
	tile.animator=moveIn;
	if(!tileviewList.contains(tile))
	tileviewList.add(tile);
	// For hold tiles, every frame while the tile is held and not yet released grows the hold bar
	// so that it follows the tile down.
	if(tile.is_longdrop==1){
	moveIn.addUpdateListener(new AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if(tile.is_pressed==1&&tile.is_longdrop==1&&!tile.is_ACTIONUP){
				int[] location=new int[2];
				tile.getLocationOnScreen(location);
				if(tile.longtoase!=null){
				FrameLayout.LayoutParams lp=(android.widget.FrameLayout.LayoutParams) tile.longtoase.getLayoutParams();
				// The height runs from actionDOWN_postion_y, the bar's top, to the tile's current
				// bottom edge.
				lp.height=location[1]+tile.getHeight()-tile.actionDOWN_postion_y;
				tileslayout.updateViewLayout(tile.longtoase, lp);
				// When the bar's top comes within half a lane of the tile's top, the hold is
				// complete: the top dot, ring and bar are removed and the bonus is shown.
				if(Math.abs(lp.topMargin-location[1])<default_tileWidth/2){
					tile.removeView(tile.findViewWithTag("topring"));
					tile.dot.clearAnimation();
					tileslayout.removeView(tile.dot);
					tileslayout.removeView(tile.longtoase);
					tile.longtoase=null;
				final TextView getlongscoreview=	new TextView(ActivityTilesAnimAchieve.this);
				getlongscoreview.setGravity(Gravity.CENTER);
				getlongscoreview.setTextColor(Color.GREEN);
				getlongscoreview.setTextSize(20);
				// Integer division happens before ceil, so the bonus is the tile height in whole
				// tile heights, 1 to 3 given the cap in addTiles; a 960-pixel tile at a tile
				// height of 480 gives 2, and a zero result becomes 1.
				int bonus=(int) Math.ceil(tile.getHeight()/default_tileHeight);
				if(bonus==0)
					bonus=1;
				getlongscoreview.setText("+"+String.valueOf(bonus));
				if(is_running){
				score+=bonus;
				changescore(score);
				}
				LayoutParams tvlp=new FrameLayout.LayoutParams(default_tileWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				tvlp.topMargin=lp.topMargin-tile.dot.getHeight();
				tvlp.leftMargin=location[0];
				tileslayout.addView(getlongscoreview, tvlp);
				// The "+n" label is removed after 100 ms.
				Handler handler_delete=new Handler();
				handler_delete.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						tileslayout.removeView(getlongscoreview);
					}
				}, 100);
				}
		}}
		}
	});
	}
	moveIn.addListener(new AnimatorListener() {

		@Override
		public void onAnimationStart(Animator arg0) {
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {
		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			// A tile pressed in time leaves the board and the list, and addTiles spawns its
			// replacement; an unpressed tile reaching the end is a miss that stops play.
			if(tile.is_pressed==1){
				tileslayout.removeView(tile);
				synchronized (tileviewList) {
				tileviewList.remove(tile);
				}
				addTiles();
			}else{
				if(is_running){
					is_running=false;
				showgameoverPASS(tile);
				}
			}
		}

		@Override
		public void onAnimationCancel(Animator arg0) {
		}
	});
}
/**
 * Lane index of an x coordinate; x = 600 with 270-pixel lanes gives 2.
 */
private int getleftindex(float xd) {
	return (int) Math.floor(xd/default_tileWidth);
}
/**
 * Picks a random lane from 0 to 3 that never equals the previous one: a repeat moves to the next
 * lane, with 3 wrapping to 0, so a previous lane of 2 and a roll of 2 give 3.
 */
private int getleftRnadom() {
	int lane=random.nextInt(4);

	if(lane!=the_past_left){
		the_past_left=lane;
	}
	else{
		switch (lane) 
		  { 
		  case(0):{
		  	lane=1;
		  	}break;
		  case(1):{
			lane=2;
		 }break;
		  case(2):{
			 lane=3;
		 } break;
		  case(3):{
			 lane=0;
		 } break; 
		 }
}
	the_past_left=lane;
	return lane;
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent msg) {
	// Back during play pauses all tiles, marks tile 0 pressed, turns tile 1 into a resume button
	// and opens the pause dialog; this needs at least two queued tiles. Back before the first
	// start leaves the screen. The method returns false in every case.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		if(is_running){
			is_running=false;
			pauseANIM();
			TextView tl_text=new TextView(this);
			tl_text.setGravity(Gravity.CENTER);
			tl_text.setTextColor(Color.YELLOW);
			tl_text.setTextSize(20);
			tl_text.setText(getString(R.string.startgame));
			LayoutParams fp=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			tileviewList.get(1).addView(tl_text,fp);
			// Tapping tile 1 resumes play: it plays tile 0's notes, marks tile 1 pressed and
			// resumes every animator.
			tileviewList.get(1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					is_running=true;
					soundtiles(tileviewList.get(0).soundlist);
					tileviewList.get(1).is_pressed=1;
					tileviewList.get(1).setBackgroundResource(R.drawable.tileshapedefaulttiped);
					tileviewList.get(1).removeAllViews();
					synchronized (tileviewList) {
					for (MyTiles tiles : tileviewList) {
						tiles.animator.resume();
					}
					}	
				}
			});
			// Once tile 0 is marked pressed, it slides off without ending the run after play
			// resumes.
			tileviewList.get(0).is_pressed=1;
			tileviewList.get(0).setBackgroundResource(R.drawable.tileshapedefaulttiped);
			
			
			final Dialog alertDialogplus = new Dialog(this,
					R.style.CustomDialogStyle);
			final Window window = alertDialogplus.getWindow();
			window.setWindowAnimations(R.style.dialogWindowAnim);
			alertDialogplus.setCancelable(false);
			window.setContentView(R.layout.alter_diaglo_pause);
			alertDialogplus.setCanceledOnTouchOutside(false);
			LayoutInflater.from(this).inflate(R.layout.alter_diaglo_pause, null);
			Button resume=(Button)window.findViewById(R.id.resume);
			// The Resume button only closes the dialog; play continues only through tile 1's
			// click.
			resume.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialogplus.dismiss();
			}});
			Button exit=(Button)window.findViewById(R.id.exit);
			exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The static melody index is reset before leaving, so the next screen starts
					// the song from the top.
					sounbackadd_c=0;
					alertDialogplus.dismiss();
					onBackPressed();
					finish();
					Runtime.getRuntime().gc();
				}
			});
			alertDialogplus.show();
		}else{
			if(!started){
			onBackPressed();
			finish();
			Runtime.getRuntime().gc();
			}
		}
	}
	return false;
}
/**
 * 裁剪图片
 * 
 * @param bitmap
 *            图片
 * @param rect
 *            裁剪区域
 * @param config
 *            格式配置
 * @return 新图片
 */
public static Bitmap cutBitmap(Bitmap bitmap, Rect rect, Bitmap.Config config) {
    // The output has the rect's size, and the rect's area of the source is drawn into it, giving a
    // copy of that area in the given config.
    int width, height;
    width = rect.width();
    height = rect.height();
    Bitmap newBitmap = Bitmap.createBitmap(width, height, config);
    Canvas canvas = new Canvas(newBitmap);
    canvas.drawBitmap(bitmap, rect, new Rect(0, 0, width, height), null);
    return newBitmap;
  }
public void set_background(View v,Drawable drawable){
	// Uses setBackgroundDrawable below API 16 and setBackground from then on.
	if(sdk < Build.VERSION_CODES.JELLY_BEAN){
		v.setBackgroundDrawable(drawable);
	}else{
	    v.setBackground(drawable);
	}
}

@Override
protected void onDestroy() {
	super.onDestroy();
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
	// Leaving the screen runs the back-key logic, so an active game is paused with its dialog when
	// the user comes back.
	onKeyDown(KeyEvent.KEYCODE_BACK, null);
}
@Override
protected void onResume() {
	super.onResume();
	// Seven calls, but prepareTiles only adds while fewer than seven tiles are queued, so a later
	// resume tops the queue up rather than adding seven more; then the bottom tile is armed.
	for(int i=0;i<7;i++){
		prepareTiles();
	}

	firstTilesSetListener();
}


private void firstTilesSetListener() {
	tileviewList.get(0).setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The first touch on the bottom tile starts play. Every queued tile is then animated
			// toward the bottom. Once it falls, a touch on it starts nothing again.
			if(event.getAction()==MotionEvent.ACTION_DOWN&&tileviewList.get(0).animator==null){
				is_running=true;
				started=true;
				MyTiles firsttile=tileviewList.get(0);
				firsttile.setBackgroundResource(R.drawable.tileshapedefaulttiped);
				
				// Each queued tile falls the distance from its top to the bottom edge; the time is
				// 800 unless the speed is still slower, in which case it drops by reduce_interval.
				for(int i=0;i<tileviewList.size();i++){
					MyTiles tiles=tileviewList.get(i);
					LayoutParams layoutParams = (FrameLayout.LayoutParams)tiles.getLayoutParams();
					int distance;
					if(layoutParams.topMargin>=0)
						distance=screen_height-layoutParams.topMargin;
					else
						distance=screen_height+Math.abs(layoutParams.topMargin);//获取从目前位置的高度到最终高度的距离
					
					int time=800;
					if(translatetime>800){
						 time=	translatetime-reduce_interval;
							translatetime=time;
						}
						
					starTranslateAnim(tiles,distance,time);
						
				}
				}
			// Returning false lets the same DOWN event reach the layout's own listener, whose tap
			// presses the tile, scores it and plays its notes.
			return false;
		}
	});
	
}
/**
 * Plays each note on its own thread: note[0] selects the sound in MyiApplication.playbacks and
 * note[1] is a delay in ms before it plays, so a tile's notes can be spread in time while the
 * caller returns at once.
 */
private void soundtiles( final  List<int[]> soundlist) {
	for (final int[] sound : soundlist) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(sound[1]);
					// An id with no sound (the result page's 7) plays nothing.
					if (MyiApplication.playbacks.get(sound[0]) != null)
						MyiApplication.playbacks.get(sound[0]).play(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	
	}
}

/**
 * 判断长接是否被点击
 * */

public MyView get_longtoast(float x, float y) {
	// Returns the first hold bar whose on-screen box strictly contains the point, or null; points
	// on an edge do not count.
	int finalc=0;
	synchronized (longtiletoastList) {
		for(int i=0;i<longtiletoastList.size();i++) {
			MyView view=longtiletoastList.get(i);
			int[]viewlocation=new int[2];
			view.getLocationOnScreen(viewlocation);
			if(i>finalc)
				finalc=i;
			if(viewlocation[0]<x&&x<viewlocation[0]+view.getWidth()&&viewlocation[1]<y&&y<viewlocation[1]+view.getHeight()){
				return view;
			}
		}
	}
		return null;
		
	
}
/**
 * 判断ACTIONUP的方块
 * */

public MyTiles get_actionUPTile(float x, float y) {
	// Same strict box test over tileviewList, limited to hold tiles.
	int finalc=0;
	synchronized (tileviewList) {
		for(int i=0;i<tileviewList.size();i++) {
			MyTiles view=tileviewList.get(i);
			int[]viewlocation=new int[2];
			view.getLocationOnScreen(viewlocation);
			if(i>finalc)
				finalc=i;
			if(view.is_longdrop==1&&viewlocation[0]<x&&x<viewlocation[0]+view.getWidth()&&viewlocation[1]<y&&y<viewlocation[1]+view.getHeight()){
				return view;
			}
		}
	}
		return null;
		
	
}
/**
 * 查找被点击的方块
 * */

public MyTiles get_pressedTile(float x, float y) {
	// Returns the first tile in list order, so the lowest, whose lane contains x and whose box
	// stretched zoom_xd upward contains y; with zoom_xd 135, a tile whose top is at 800 accepts a
	// tap at y 700.
	int finalc=0;
		for(int i=0;i<tileviewList.size();i++) {
			MyTiles view=tileviewList.get(i);
			int[]viewlocation=new int[2];
			view.getLocationOnScreen(viewlocation);
			if(i>finalc)
				finalc=i;
			if(viewlocation[0]<x&&x<viewlocation[0]+default_tileWidth&&viewlocation[1]-zoom_xd<y&&y<viewlocation[1]+view.getHeight()){
				return view;
			}
		}

		return null;
		
	
}
/**
 * While the finger stays over a hold bar, that bar is remembered. Once the finger moves off every
 * bar, the last bar remembered is released: its tile is marked up, which stops the bar growing,
 * and the bar and ring are removed.
 */
private void getlongtoastMove(float x, float y) {
	
	MyView view=get_longtoast(x, y);
	if(view!=null){
		pastlongtoast=view;
	}else{
		if(pastlongtoast!=null){
		pastlongtoast.longtoastParent.is_ACTIONUP=true;
		tileslayout.removeView(pastlongtoast.longtoastParent.dot);
		tileslayout.removeView(pastlongtoast);
		longtiletoastList.remove(pastlongtoast);
		}
	}
}
/**
 * Lifting a finger over a bar ends that hold; clearing the tile's longtoase makes the frame
 * listener skip it, so that hold pays no bonus.
 */
private void getlongtoastUP(float x, float y) {
	MyView view=get_longtoast(x, y);
	if(view!=null)
		{
		longtoase_pressed=false;
		view.is_ACTIONUP=true;
		view.dot.clearAnimation();
		tileslayout.removeView(view.dot);
		tileslayout.removeView(view);
		longtiletoastList.remove(view);
		view.longtoastParent.longtoase=null;
		}
}
/**
 * Ends the hold on the hold tile under the point, removing its ring and bar from the board.
 */
private void actionUP(float x,float y){
		MyTiles view=get_actionUPTile(x, y);
		if(view!=null){
			view.is_ACTIONUP=true;
			view.dot.clearAnimation();
			tileslayout.removeView(view.dot);
			tileslayout.removeView(view.longtoase);
		}
}
/**
 * Handles a tap: a tile under the point is pressed, scored and sounded, and a tap that finds no
 * tile stops play.
 */
private void actionDOWN(float x,float y){
		MyTiles tiles=get_pressedTile(x, y);
		// A tile already pressed takes no second tap.
		if(tiles!=null&&tiles.is_pressed==1)
			return;
		if(tiles!=null){
		tiles.setBackgroundResource(R.drawable.tileshapedefaulttiped);
		tiles.is_pressed=1;
		// Every song_achievement_space entries, index 0 excluded, earns an icon, up to six; with a
		// space of 30, taps on indexes 30, 60 and 90 each add one. The overlay shows the icons for
		// two seconds.
		if(tiles.melody_index!=0&&tiles.melody_index%song_achievement_space==0&&song_achievement<6){
			song_achievement++;
			AnimationSet set=new AnimationSet(true);
			Animation scale_in = new ScaleAnimation(2.0f, 1f, 2.0f, 1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			TranslateAnim slide_in=new TranslateAnim(0,0,default_tileWidth/2,0);
			set.setDuration(500);
			set.addAnimation(scale_in);
			set.addAnimation(slide_in);
			final LinearLayout achievementlayout= new LinearLayout(this);
			achievementlayout.setGravity(Gravity.CENTER_HORIZONTAL);
			// Counts 4 to 6 are shown as 1 to 3 crowns.
			int icon_count=song_achievement;
			if(icon_count>3)
				icon_count-=3;
			for(int ix=0;ix<icon_count;ix++){
			ImageView necklace=new ImageView(this);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(screen_width/6, screen_width/6);
			if(song_achievement>3)
				necklace.setBackgroundResource(R.drawable.crownyel);
			else
				necklace.setBackgroundResource(R.drawable.diamondyel);
			achievementlayout.addView(necklace,lp);	
			necklace.startAnimation(set);
			}
			FrameLayout.LayoutParams lpp=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, screen_width/3);
			lpp.topMargin=default_tileWidth;
			freamlayout.addView(achievementlayout,lpp);
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					freamlayout.removeView(achievementlayout);
				}
			},  2000);
		}
		// A tap on a hold tile starts a hold. The bar runs from longtoast_d above the touch down
		// to the tile's bottom: a tile bottom of 1500, a tap at 1300 and longtoast_d 240 give a
		// top of 1060 and a height of 440. A pulsing ring sits just above the bar's top, and the
		// bar joins the list used by the move and release tests.
		if(tiles.is_longdrop==1){
			longtoase_pressed=true;
			tiles.longtoase=new MyView(this);
			tiles.longtoase.setBackgroundResource(R.drawable.tileshapelongtoast);
			// The tile's tag keeps its topMargin at the moment of the press.
			tiles.setTag(((FrameLayout.LayoutParams)tiles.getLayoutParams()).topMargin);
			tiles.longtoase.setTag("longtoast");
			tiles.longtoase.longtoastParent=tiles;
			LayoutParams lp=new FrameLayout.LayoutParams(default_tileWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.LEFT|Gravity.TOP;
			lp.leftMargin=0;
			int[]xy=new int[2];
			tiles.getLocationOnScreen(xy);
			lp.height=(int) (xy[1]+tiles.getHeight()-y)+longtoast_d;
			tiles.actionDOWN_postion_y=(int) y-longtoast_d;
			lp.topMargin=tiles.actionDOWN_postion_y;
			lp.leftMargin=xy[0];
			tileslayout.addView(tiles.longtoase,lp);
			
			tiles.dot=new MyView(this);
			tiles.dot.setBackgroundResource(R.drawable.ring_light);
			LayoutParams dotlp=new FrameLayout.LayoutParams(default_tileWidth/4, default_tileWidth/4);
			lp.gravity=Gravity.LEFT|Gravity.TOP;
			dotlp.topMargin=lp.topMargin-default_tileWidth/4;
			dotlp.leftMargin=xy[0]+default_tileWidth/2-default_tileWidth/8;
			tileslayout.addView(tiles.dot,dotlp);
			tiles.dot.setAnimation(dotanimationSet);
			dotanimationSet.start();
			tiles.longtoase.dot=tiles.dot;
			longtiletoastList.add(tiles.longtoase);
		}else{
			// A normal tile is worth one point, counted only during play; a hold tile scores when
			// its hold ends in starTranslateAnim.
			if(is_running){
				score++;
			changescore(score);
			}
		}
		soundtiles(tiles.soundlist);
		}else{
			// A tap that hits no tile stops play only once, because is_running is cleared first.
			if(is_running){
				is_running=false;
			showgameoverNOPRED(x,y);
			}
		}
}
/**
 * Handles a tile that reached the end unpressed. Every tile is frozen, replaced by a copy at its
 * window position that keeps its notes and melody index, and slid up by the missed tile's height
 * so the miss comes back into view.
 */
private void showgameoverPASS(MyTiles tile){
	revive_counter++;
	int height=tile.getHeight();
	int[] xy=new int[2];
	tile.getLocationOnScreen(xy);
	for(int i=0;i<tileviewList.size();i++){
		final MyTiles tiles=tileviewList.get(i);
		tiles.animator.pause();
		int[]xyy=new int[2];
		tiles.getLocationInWindow(xyy);
		final MyTiles add=tiles.replaceSELF(xyy, default_tileWidth, default_tileHeight);
		add.soundlist=tiles.soundlist;
		add.melody_index=tiles.melody_index;
		tileviewList.set(i, add);
		
		 ObjectAnimator  moveIn = ObjectAnimator.ofFloat(add, "translationY", new float[] { -height});
			moveIn.setDuration(500);
			moveIn.start();
			
			soundstop();//停止声音
			// Only the first tile's slide gets the end listener, so the blink and the dialog or
			// result overlay happen once.
			if(i==0)
			moveIn.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					ObjectAnimator  animator = ObjectAnimator.ofFloat(add, "alpha", new float[] {1,0f,1f});
					 animator.setDuration(200);
					 animator.setRepeatCount(3);
					 animator.start();
					// A revive is offered with two or more icons and only on the first miss: that
					// miss makes revive_counter 1, reviving makes it 2, so the next miss reaches 3
					// and goes straight to the result after 1.5 s.
					if(song_achievement>1&&revive_counter<2){
					final Dialog dialog = showContinueDialog();
					RelativeLayout btnrevive = (RelativeLayout) dialog.getWindow().findViewById(R.id.revive);
					btnrevive.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The revive rebuilds tile 0, the tile that was missed.
							preparerevive(0);				
						}
					});
					}else{
						Handler handler_show_over=new Handler();
						 handler_show_over.postDelayed(new Runnable() {
							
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
/**
 * Handles a tap on empty space. Sounds stop and tiles freeze, and a red block two tiles tall
 * blinks in the tapped lane, centred on the tap, on the decoration layer. The same revive rule
 * then applies, or the result overlay appears after 1.5 s.
 */
private void showgameoverNOPRED(float x,float y) {
	revive_counter++;
	soundstop();
	pauseANIM();
	LinearLayout block=new LinearLayout(this);
	block.setBackgroundColor(Color.rgb(252, 59, 105));
	LayoutParams lp=new FrameLayout.LayoutParams(default_tileWidth,  default_tileHeight*2);
	lp.gravity=Gravity.START|Gravity.TOP;
	lp.leftMargin=getleftindex(x)*default_tileWidth;
	lp.topMargin=(int) y-default_tileHeight;
	circularlayout.addView(block,lp);
	ObjectAnimator  animator = ObjectAnimator.ofFloat(block, "alpha", new float[] {1,0f,});
		    animator.setDuration(200);
		    animator.setRepeatCount(3);
		    animator.start();
			if(song_achievement>1&&revive_counter<2){
			final Dialog dialog = showContinueDialog();
			RelativeLayout btnrevive = (RelativeLayout) dialog.getWindow().findViewById(R.id.revive);
			btnrevive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// This revive rebuilds tile 1.
					preparerevive(1);				
				}
			});
			}
			else{
				Handler handler_show_over=new Handler();
				 handler_show_over.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						addgameoverframelayout();
					}
				}, 1500);			
				}

}
/**
 * Plays the sound with id n at once through soundtiles.
 */
private void soundstop(int n) {
	List<int[]> list=new ArrayList<int[]>();
	list.add(new int[]{n ,0,0});
	soundtiles(list);
}
/**
 * Plays ids 45 and 49 at once, with no delay.
 */
private void soundstop() {
	List<int[]> list=new ArrayList<int[]>();
	list.add(new int[]{45 ,0,0});
	list.add(new int[]{49 ,0,0});
	soundtiles(list);
}
/**
 * Replaces tile n with a fresh unpressed start tile at its screen position and counts the revive.
 * Tapping that tile marks every queued tile pressed, so none of them can end the run again,
 * rebuilds them at their current screen positions and starts them falling.
 */
private void preparerevive(final int n) {
	revive_counter++;
	int[]xyy=new int[2];
	tileviewList.get(n).getLocationOnScreen(xyy);
	MyTiles tiles_frist_tile=new MyTiles(this);
	tiles_frist_tile.setBackgroundResource(R.drawable.tileshapedefault);
	FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(tileviewList.get(n).getWidth(),  tileviewList.get(n).getHeight());
	lp.gravity=Gravity.START|Gravity.TOP;
	lp.leftMargin=xyy[0];
	lp.topMargin=xyy[1];
	tileslayout.removeView(tileviewList.get(n));
	tileslayout.addView(tiles_frist_tile,lp);
			TextView tl_text=new TextView(this);
			   tl_text.setGravity(Gravity.CENTER);
			   tl_text.setTextColor(Color.YELLOW);
			   tl_text.setTextSize(20);
			   tl_text.setText(getString(R.string.startgame));
			   LayoutParams fp=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			   tiles_frist_tile.addView(tl_text,fp);
	tiles_frist_tile.soundlist=tileviewList.get(n).soundlist;
	tiles_frist_tile.melody_index=tileviewList.get(n).melody_index;
	tileviewList.set(n, tiles_frist_tile);
	tiles_frist_tile.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			is_running=true;
			int time=0;
			int t_interval=0;
			// Below 800, time becomes nonzero and each call passes 800, yet starTranslateAnim
			// still takes the duration from translatetime. Otherwise the speed drops by
			// reduce_interval toward 800 on the first pass and toward 500 after it.
			if(translatetime<800){
			t_interval=(800-translatetime)/tileviewList.size();
			time=translatetime;
			}
			for(int i=0;i<tileviewList.size();i++){
				MyTiles tiles=tileviewList.get(i);
			int[]	xyy=new int[2];
			tiles.getLocationOnScreen(xyy);
			MyTiles tiles_frist_tile_two=tiles.replaceSELF(xyy, default_tileWidth, default_tileHeight);
			tiles_frist_tile_two.is_pressed=1;
			tiles_frist_tile_two.setBackgroundResource(R.drawable.tileshapedefaulttiped);
			tiles_frist_tile_two.soundlist=tileviewList.get(i).soundlist;
			tiles_frist_tile_two.melody_index=tileviewList.get(i).melody_index;
			tileviewList.set(i, tiles_frist_tile_two);
			int distance;
			// As in addTiles, the distance is screen_height minus the tile's top, which carries
			// the tile fully off screen.
			if(xyy[1]>=0)
				distance=screen_height-xyy[1];
			else
				distance=screen_height+Math.abs(xyy[1]);//获取从目前位置的高度到最终高度的距离
			if(counter_times<1){
				if(time!=0)
				starTranslateAnim(tiles_frist_tile_two,distance,800);
				else{
					int time1=800;
					if(translatetime>800){
						time1=	translatetime-reduce_interval;
							translatetime=time1;
						}
					starTranslateAnim(tiles_frist_tile_two,distance,time1);
				}
				}else{
					if(time!=0)
						starTranslateAnim(tiles_frist_tile_two,distance,800);
					else{
						int time2=500;
						if(translatetime>500){
							time2=	translatetime-reduce_interval;
								translatetime=time2;
							}
							starTranslateAnim(tiles_frist_tile_two,distance,time2);
					}
				}
			}
		}
	});
}
/**
 * Shows the revive dialog, which cannot be cancelled, with icons and a number worked out from tile
 * 0's melody index, and returns the dialog so the caller can wire its revive button.
 */
private Dialog showContinueDialog() {
	final Dialog alertDialogNeg1 = new Dialog(ActivityTilesAnimAchieve.this,
			R.style.CustomDialogStyle);
	final Window window = alertDialogNeg1.getWindow();
	window.setWindowAnimations(R.style.dialogWindowAnim);
	alertDialogNeg1.setCancelable(false);
	window.setContentView(R.layout.alter_diaglo_medical);
	alertDialogNeg1.setCanceledOnTouchOutside(false);
	LayoutInflater.from(ActivityTilesAnimAchieve.this).inflate(
			R.layout.alter_diaglo_medical, null);
	ImageView necklace1 = (ImageView) window.findViewById(R.id.achievement_img1);
	ImageView necklace2 = (ImageView) window.findViewById(R.id.achievement_img2);
	ImageView necklace3 = (ImageView) window.findViewById(R.id.achievement_img3);
	TextView achievement_tv  = (TextView) window.findViewById(R.id.achievement_text);
	RelativeLayout btnrevive = (RelativeLayout) window.findViewById(R.id.revive);

	 // Crowns are used from three icons up.
	 int draw_id=R.drawable.diamondyel;
	 if(song_achievement>2)
		 draw_id=R.drawable.crownyel;

	// For example, melodysize 90, four icons and tile 0 at index 40 show two crowns and 90*2/3 -
	// 40 = 20. Counts outside 2 to 5 set neither the icons nor the text here.
	switch (song_achievement) {
	case 2:
		necklace1.setVisibility(View.VISIBLE);
		necklace1.setBackgroundResource(draw_id);
		necklace2.setVisibility(View.VISIBLE);
		necklace2.setBackgroundResource(draw_id);
		necklace3.setVisibility(View.VISIBLE);
		necklace3.setBackgroundResource(draw_id);
		achievement_tv.setText(String.valueOf(melodysize-tileviewList.get(0).melody_index));
		break;
	case 3:
		necklace1.setVisibility(View.VISIBLE);
		necklace1.setBackgroundResource(draw_id);
		achievement_tv.setText(String.valueOf(melodysize/3+melodysize-tileviewList.get(0).melody_index));
		break;
	case 4:
		necklace1.setVisibility(View.VISIBLE);
		necklace1.setBackgroundResource(draw_id);
		necklace2.setVisibility(View.VISIBLE);
		necklace2.setBackgroundResource(draw_id);
		achievement_tv.setText(String.valueOf(melodysize*2/3-tileviewList.get(0).melody_index));
		break;
	case 5:
		necklace1.setVisibility(View.VISIBLE);
		necklace1.setBackgroundResource(draw_id);
		necklace2.setVisibility(View.VISIBLE);
		necklace2.setBackgroundResource(draw_id);
		necklace3.setVisibility(View.VISIBLE);
		necklace3.setBackgroundResource(draw_id);
		achievement_tv.setText(String.valueOf(melodysize-tileviewList.get(0).melody_index));
		break;
	default:
		break;
	}
	
	alertDialogNeg1.show();
	return alertDialogNeg1;
}
/**
 * Builds the full-screen result overlay above everything else: song name, three icon slots, the
 * score, the best score, a speed figure and three buttons.
 */
private  void addgameoverframelayout() {

	soundstop(7);
	
	final FrameLayout gameoverlayout=new FrameLayout(this);
	gameoverlayout.setBackgroundColor(Color.WHITE);
	LayoutParams lp=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	lp.gravity=Gravity.LEFT|Gravity.TOP;
	lp.leftMargin=0;
	lp.topMargin=0;
	freamlayout.addView(gameoverlayout,lp);
	
	FrameLayout icondypanda=new FrameLayout(this);
	icondypanda.setBackgroundResource(R.drawable.circularshape_overtopbg);
	// A square two screen heights wide, with left -(H - W/2) and top -4H/3, is centred
	// horizontally and ends 2H/3 down the screen: H 1920 and W 1080 give left -1380, centre x 540
	// and bottom 1280.
	LayoutParams ipnd=new FrameLayout.LayoutParams(screen_height*2, screen_height*2);
	ipnd.gravity=Gravity.LEFT|Gravity.TOP;
	ipnd.leftMargin=-(screen_height-screen_width/2);
	ipnd.topMargin=-(screen_height*2-screen_height*2/3);
	gameoverlayout.addView(icondypanda,ipnd);
	
	TextView songnametitle=new TextView(this);
	songnametitle.setGravity(Gravity.CENTER);
	songnametitle.setTextColor(Color.WHITE);
	songnametitle.setTextSize(20);
	songnametitle.setText(songname);
	LayoutParams songnamelp=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, screen_height/10);
	songnamelp.topMargin=screen_height/10;
	gameoverlayout.addView(songnametitle, songnamelp);
	
	
	ImageView crown1=new ImageView(this);
	LayoutParams lp1=new FrameLayout.LayoutParams(screen_width/5, screen_width/5);
	lp1.topMargin=screen_height/5;
	lp1.leftMargin=screen_width/5;
	gameoverlayout.addView(crown1,lp1);
	
	ImageView crown2=new ImageView(this);
	LayoutParams lp2=new FrameLayout.LayoutParams(screen_width/5, screen_width/5);
	lp2.topMargin=screen_height/5;
	lp2.leftMargin=screen_width*2/5;
	gameoverlayout.addView(crown2,lp2);
	
	ImageView crown3=new ImageView(this);
	LayoutParams lp3=new FrameLayout.LayoutParams(screen_width/5, screen_width/5);
	lp3.topMargin=screen_height/5;
	lp3.leftMargin=screen_width*3/5;
	gameoverlayout.addView(crown3,lp3);
	
	
	// Unearned slots are gray, and they become gray crowns once more than three icons were earned.
	int diamond_crown_id=R.drawable.diamondgray;
	if(song_achievement>3)
		diamond_crown_id=R.drawable.crowngray;
	
	crown1.setBackgroundResource(diamond_crown_id);
	crown2.setBackgroundResource(diamond_crown_id);
	crown3.setBackgroundResource(diamond_crown_id);
	// Counts 1 to 3 light that many diamonds, 4 to 6 light count minus three crowns, and anything
	// above 6 lights all three crowns.
	switch (song_achievement) {
	case 0:
		break;
	case 1:
		crown1.setBackgroundResource(R.drawable.diamondyel);
		break;
	case 2:
		crown1.setBackgroundResource(R.drawable.diamondyel);
		crown2.setBackgroundResource(R.drawable.diamondyel);
		break;
	case 3:
		crown1.setBackgroundResource(R.drawable.diamondyel);
		crown2.setBackgroundResource(R.drawable.diamondyel);
		crown3.setBackgroundResource(R.drawable.diamondyel);
		break;
	case 4:
		crown1.setBackgroundResource(R.drawable.crownyel);
		break;
	case 5:
		crown1.setBackgroundResource(R.drawable.crownyel);
		crown2.setBackgroundResource(R.drawable.crownyel);
		break;
	case 6:
		crown1.setBackgroundResource(R.drawable.crownyel);
		crown2.setBackgroundResource(R.drawable.crownyel);
		crown3.setBackgroundResource(R.drawable.crownyel);
		break;	
	default:
		crown1.setBackgroundResource(R.drawable.crownyel);
		crown2.setBackgroundResource(R.drawable.crownyel);
		crown3.setBackgroundResource(R.drawable.crownyel);
		break;
	}
	
	TextView final_score=new TextView(this);
	final_score.setGravity(Gravity.CENTER);
	final_score.setTextColor(Color.WHITE);
	final_score.setTextSize(100);
	final_score.setText(String.valueOf(score));
	LayoutParams final_score_lp=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, screen_height/5);
	final_score_lp.topMargin=screen_height/10*3;
	gameoverlayout.addView(final_score, final_score_lp);
	
	
	

	TextView best_score=new TextView(this);
	best_score.setGravity(Gravity.CENTER);
	best_score.setTextColor(Color.WHITE);
	best_score.setTextSize(20);
	// The best score shown is the larger of this score and the score passed in.
	best_score.setText(getString(R.string.bestscore)+" "+String.valueOf(Math.max(score,in_database_data)));
	LayoutParams bestlp=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, screen_height/10);
	bestlp.topMargin=screen_height/2;
	gameoverlayout.addView(best_score, bestlp);
	
	// Consuming every touch keeps taps from reaching the board beneath the overlay.
	gameoverlayout.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	});
	
	TextView beat_score_bar=new TextView(this);
	beat_score_bar.setGravity(Gravity.CENTER);
	beat_score_bar.setBackgroundResource(R.drawable.shape_velocitybg);
	beat_score_bar.setTextColor(Color.WHITE);
	beat_score_bar.setTextSize(20);
	// The figure is 10000 / translatetime, so 1000 ms shows 10.00 and 800 shows 12.50.
	float refer=10000f/(float)translatetime;
	beat_score_bar.setText(getString(R.string.heightvelocity)+" "+String.format("%.2f",refer));
	LayoutParams beat_score_lpbar=new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, screen_height/20);
	beat_score_lpbar.topMargin=screen_height*2/3+screen_height/20;
	gameoverlayout.addView(beat_score_bar, beat_score_lpbar);

	
	Button dialog_bottom_left =new Button(this);
	dialog_bottom_left.setBackgroundResource(R.drawable.dialogbutton_menu);
	FrameLayout.LayoutParams lp_left = new FrameLayout.LayoutParams(screen_width/8, screen_width/8);
	lp_left.leftMargin=screen_width/12;
	lp_left.topMargin=screen_height-screen_width/5;
	gameoverlayout.addView(dialog_bottom_left,lp_left);
	dialog_bottom_left.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();		}
	});

	Button dialog_bottom_center_refreme =new Button(this);
	dialog_bottom_center_refreme.setBackgroundResource(R.drawable.dialogbutton_ref);
	FrameLayout.LayoutParams lp_center_ref = new FrameLayout.LayoutParams(screen_width/8, screen_width/8);
	lp_center_ref.leftMargin=screen_width/2-screen_width/16;
	lp_center_ref.topMargin=screen_height-screen_width/5;
	gameoverlayout.addView(dialog_bottom_center_refreme,lp_center_ref);
	
	Button dialog_bottom_right =new Button(this);
	dialog_bottom_right.setBackgroundResource(R.drawable.dialogbutton_share);
	FrameLayout.LayoutParams lp_right = new FrameLayout.LayoutParams(screen_width/8, screen_width/8);
	lp_right.leftMargin=screen_width-screen_width/12-screen_width/8;
	lp_right.topMargin=screen_height-screen_width/5;
	gameoverlayout.addView(dialog_bottom_right,lp_right);

	// Replay resets the score, melody position, passes, icons and revives, sets translatetime back
	// to 1000, clears the board and rebuilds seven tiles with the first one armed.
	dialog_bottom_center_refreme.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tileviewList.clear();
			score=0;
			score_view.setText(String.valueOf(score));
			sounbackadd_c=0;
			counter_times=0;
			song_achievement=0;
			revive_counter=0;
			tileslayout.removeAllViews();
			freamlayout.removeView(gameoverlayout);
			tileslayout.setFocusable(true);
				translatetime=1000;
				for(int i=0;i<7;i++){
					prepareTiles();
				}
				firstTilesSetListener();
		}
         
     });

}


/**
 * Pauses every tile in motion; tiles that have not yet been set falling have no animator and are
 * skipped.
 */
private void pauseANIM() {
	synchronized (tileviewList) {
		for (MyTiles tiles : tileviewList) {
			if(tiles.animator!=null)
			tiles.animator.pause();
		}
	}
	
}

/**
 * Shows the new score and pulses the label to 1.2 times its size over 300 ms.
 */
private void changescore(int new_score) {
	score_view.setText(String.valueOf(new_score));
	score_view.startAnimation(scale_note_Animation);
	
}

/**
 * Routes board touches by pointer: any finger down is a tap, moves only matter while a hold is
 * active, and any finger up may end a hold. Returning true keeps the rest of the gesture coming
 * here.
 */
private class tileslayoutOnTouchLisner implements OnTouchListener{
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	// The action index picks the pointer that changed, so a second finger's tap uses its own
	// coordinates.
	int pointerIndex=event.getActionIndex();
	int pointerId=event.getPointerId(pointerIndex);
	float x,y;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			x=event.getX(pointerIndex);
			y=event.getY(pointerIndex);
			actionDOWN(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if(longtoase_pressed)
			getlongtoastMove(event.getX(event.getActionIndex()),event.getY(event.getActionIndex()));
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			x=event.getX(pointerIndex);
			y=event.getY(pointerIndex);
			getlongtoastUP(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		return true;
		}

}




}
