/*
 * Runs a four-lane falling-tiles piano screen. onCreate sizes everything from the display and
 * builds a decorative background, the score view and speed markers, then reads the melody from the
 * launching intent's extras. onResume stacks up to seven tiles upward from the bottom lane, one
 * per melody entry, and the first touch on the bottom tile starts an ObjectAnimator on each. When
 * a tile's animation ends, the tile is removed and addTiles puts a new one above the topmost tile,
 * so the column refills as it drains. Pressing a tile scores and plays that entry's sounds on
 * delayed threads, long tiles score again on release, and a secondary pointer that misses every
 * tile shows a red game-over bar. State is shared through fields: tileviewList (locked while
 * iterated), the static melody cursor sounbackadd_c, and the flags is_running and show_over, which
 * the pause dialog from the back key or onStop consults.
 */
package com.wy.color.pianoblock;

import app.util.DebugLogger;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynamitechetan.flowinggradient.FlowingGradientClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class ActivityTiles2TouDrop extends Activity {
    HashMap<Integer, ArrayList<int[]>> backmelody;
    /**
     * One entry per tile: a list of int[] sounds in which [0] indexes MyiApplication.playbacks and
     * [1] is a delay in milliseconds before playing. In the first sound, [2] is the note length
     * that sets the tile's height.
     */
    List<ArrayList<int[]>> melody;
    private FrameLayout circularlayout;

    AnimationDrawable anim;
    // 琴键盘
    private List<MyFrameLayout> piano_key_list = Collections
            .synchronizedList(new ArrayList<MyFrameLayout>());
    // 琴键盘
    private List<MyFrameLayout> piano_add_animation_list = Collections
            .synchronizedList(new ArrayList<MyFrameLayout>());
    // 琴键盘
    private List<Backsound_block> backmelody_list = Collections
            .synchronizedList(new ArrayList<Backsound_block>());
    int animation_end_position;
    private ArrayList<MyFrameLayout> bottom_key_list = new ArrayList<MyFrameLayout>();
    private ArrayList<Bitmap> recory_bitmap = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> drop_bitmapsl = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> drop_bitmapsr = new ArrayList<Bitmap>();

    private boolean can_addtile = true;

    /**
     * Set by the first tap on the bottom tile or by drop_start. onResume skips tile setup, and
     * GameThread does work only while it is true.
     */
    private boolean is_running = false;

    /**
     * Keeps GameThread looping; the exit button clears it.
     */
    private boolean timer_looper = false;

    private int musical_note_melodic_counter = 0;

    String[] yuepu_string_backed;
    String[] yuepu_string_melodic;

    int note_length;

    String songname;
    private int note_space = 300;
    private int id;
    private int bpm;
    private boolean lock;
    private boolean is_end;
    private int switch_last;
    private int note_front;
    private int score;
    TextView song_view;
    TextView score_view;

    private long animation_time = 800;

    private int[] drawable_star_big = { R.drawable.start3, R.drawable.start4 };
    int[] drawable_fallingstars = { R.drawable.falling_star1,
            R.drawable.falling_star2, R.drawable.falling_star3,
            R.drawable.falling_star4, R.drawable.falling_star5 };

    private boolean is_shautdown = false;

    float score_animation_translate;

    /**
     * Static, so these counters are shared by every instance. sounbackadd_c is the index of the
     * next melody entry to be turned into a tile.
     */
    public static int sounback_c = 0;
    public static int sounbackadd_c = 0;
    public static int start_c = 0;
    public static int startadd_c = 0;

    private String name;
    private String table;

    int speed;

    private double block_height;
    private int screen_width;
    private int screen_height;
    private int over_line;
    private int screen_height_half;
    private int pressed_block_up;
    private int pressed_block_down;
    private int bottom_key_height;
    private int block_width;
    private int speed_width;
    private int speed_height;

    private int[] pressedkey;

    private Random random;

    private FrameLayout freamlayout;
    private FrameLayout tileslayout;

    private int progress_max;
    long past_sqe_num;

    int score_perfact;

    int is_congorover = 1;

    private Handler move_handler;

    int rulor;
    int soso;
    int bucuo;
    int star_num;
    int perfact;

    /**
     * Saves score, both gold counters, the star count and is_congorover under their own field
     * names.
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

    private int in_database_data;

    private MyiApplication application;

    int gold_num;
    int upgold_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sounbackadd_c = 0; // each new screen plays the song from its start

        application = (MyiApplication) getApplication();
        // Without the permission, the app's launch activity is started with CLEAR_TOP and this
        // activity is registered in a fresh activity list; the rest of onCreate still runs.
        if (!application.isPermissionGranted()) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
                    getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);

            application = (MyiApplication) this.getApplication();
            application.resetActivities();// 整个应用程序退出所用到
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

        // Most sizes are fixed fractions of the screen height, so they scale with the device.
        screen_height = dm.heightPixels;

        // On a screen 1080 pixels high this gives 264 by 42 pixels.
        falling_star_width = (int) (0.24444444477558136 * screen_height);
        falling_star_height = (int) (0.03888889029622078 * screen_height);

        // 72 pixels on a screen 1080 pixels high.
        block_height = 0.06666667014360428 * screen_height;

        // Multiplied and divided as ints before widening to float, so a height of 1080 gives 300
        // and 720 gives 200.
        score_animation_translate = 300 * screen_height / 1080;

        //星星
        int star_big = (int) (0.0486111119389534 * screen_height);

        screen_height_half = screen_height / 2;

        screen_width = dm.widthPixels;
        screen_width_half = screen_width / 2;

        block_width = screen_width / 7;

        // With a height of 1080, the pressed band runs from 612 to 684, bottom_key_height is 396
        // and over_line is 1008.
        pressed_block_up = (int) (screen_height_half + (block_height));
        pressed_block_down = (int) (pressed_block_up + (block_height));

        bottom_key_height = screen_height - pressed_block_down;
        over_line = (int) (screen_height - (block_height));

        // Replaces the 22-slot array from the field initializer with 21 slots, all cleared by the
        // loop below.
        havePlayed = new boolean[21];

        speed_width = 13 * screen_height / 1080;
        speed_height = 34 * screen_height / 1080;

        // Integer arithmetic: a height of 1080 gives 259200 / 5400 = 48.
        lifesize = 120 * screen_height * 2 / 5400;

        // Each tile is a quarter of the screen wide and a quarter high, which makes a four-lane
        // board. longtoast_d, an eighth of the height, is the extra length added to a long tile's
        // pressed overlay.
        default_tileWidth = screen_width / 4;
        default_tileHeight = screen_height / 4;
        longtoast_d = screen_height / 8;
        for (int i = 0; i < havePlayed.length; i++) {
            havePlayed[i] = false;
        }

        // All ten entries start at -1.
        pressedkey = new int[10];
        for (int i = 0; i < pressedkey.length; i++) {
            pressedkey[i] = -1;
        }
        random = new Random();

        score_perfact = note_length * 4;
        freamlayout = new MyFrameLayout(this);
        freamlayout.setBackgroundResource(R.drawable.tilesgamebg);
        FrameLayout.LayoutParams freamlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        freamlayout.setLayoutParams(freamlp);
        setContentView(freamlayout);
        // Touches that do not land on a tile view reach this root listener.
        freamlayout.setOnTouchListener(new tileslayoutOnTouchLisner());
        // A full-screen LinearLayout that FlowingGradientClass animates over the background image.
        LinearLayout mengban = new LinearLayout(this);
        FrameLayout.LayoutParams mengbanlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mengbanlp.gravity = Gravity.LEFT | Gravity.TOP;
        mengbanlp.leftMargin = 0;
        mengbanlp.topMargin = 0;
        freamlayout.addView(mengban, mengbanlp);
        FlowingGradientClass flowingGradient = new FlowingGradientClass().setBackgroundResource(R.drawable.trans).onLinearLayout(mengban);
        flowingGradient.setTransitionDuration(4000).start();   // animation duration in milli seconds
        // A transparent full-screen container. GameThread calls updateViewLayout on it for the
        // views in circularList.
        circularlayout = new FrameLayout(this);
        circularlayout.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams circularlayoutlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        circularlayoutlp.gravity = Gravity.LEFT | Gravity.TOP;
        circularlayoutlp.leftMargin = 0;
        circularlayoutlp.topMargin = 0;
        freamlayout.addView(circularlayout, circularlayoutlp);

        //变色圈
        int[] drawable_bg = {R.drawable.circularshape_0, R.drawable.circularshape_1, R.drawable.circularshape_2, R.drawable.circularshape_3, R.drawable.circularshape_10, R.drawable.circularshape_11};
        // Three circles, each with a random shape from the list, 100 to 199 pixels square, at
        // random positions anywhere on screen.
        for (int i = 0; i < 3; i++) {
            int extra_size = random.nextInt(100);
            FrameLayout cview = new FrameLayout(this);

            cview.setBackgroundResource(drawable_bg[random.nextInt(6)]);
            FrameLayout.LayoutParams cview_lp = new FrameLayout.LayoutParams(
                    100 + extra_size, 100 + extra_size);
            cview_lp.gravity = Gravity.LEFT | Gravity.TOP;
            cview_lp.leftMargin = random.nextInt(screen_width);
            cview_lp.topMargin = random.nextInt(screen_height);
            freamlayout.addView(cview, cview_lp);
        }

        // One-pixel white lines at x = 0, w/4, w/2 and 3w/4 mark the lanes.
        for (int i = 0; i < 4; i++) {
            LinearLayout linsp = new LinearLayout(this);
            linsp.setBackgroundColor(Color.WHITE);
            FrameLayout.LayoutParams linsplp = new FrameLayout.LayoutParams(
                    1, ViewGroup.LayoutParams.MATCH_PARENT);
            linsplp.gravity = Gravity.LEFT | Gravity.TOP;
            linsplp.leftMargin = i * default_tileWidth;
            linsplp.topMargin = 0;
            freamlayout.addView(linsp, linsplp);
        }


        // Score text, one seventh of the width wide, centred at the top.
        score_view = new TextView(this);
        score_view.setGravity(Gravity.CENTER);
        score_view.setTypeface(MyiApplication.typeface);
        score_view.setTextColor(Color.RED);
        score_view.setTextSize(25);
        FrameLayout.LayoutParams score_viewlp = new FrameLayout.LayoutParams(
                block_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        score_viewlp.gravity = Gravity.LEFT | Gravity.TOP;
        score_viewlp.leftMargin = screen_width / 2 - block_width / 2;
        score_viewlp.topMargin = 5;
        freamlayout.addView(score_view, score_viewlp);

        // Grows the score text to 120% about its centre over 300 ms; changescore restarts it on
        // each change.
        scale_note_Animation = new ScaleAnimation(1, 1.2f, 1,
                1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale_note_Animation.setDuration(300);
        DebugLogger.log("add-----------tileslayout");
        //星星
        for (int i = 0; i < 4; i++) {
            // Four twinkling stars, each a looping two-frame animation whose frame times are
            // random between 100 and 399 ms.
            MyFrameLayout littlestar = new MyFrameLayout(this);
            AnimationDrawable anim = new AnimationDrawable();
            for (int j = 0; j < drawable_star_big.length; j++) {

                Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                        .openRawResource(drawable_star_big[j]));
                Rect rect = new Rect(0, 0, star_big,
                        star_big);
                // Each frame is the top-left star_big square of the decoded image, copied in
                // ARGB_4444; the full decode is recycled straight after.
                Bitmap cutbitmap = cutBitmap(bitmap, rect, Bitmap.Config.ARGB_4444);
                bitmap.recycle();

                anim.addFrame(new BitmapDrawable(getResources(), cutbitmap), 100 + random.nextInt(300));
            }
            anim.setOneShot(false);
            set_background(littlestar, anim);
            FrameLayout.LayoutParams littlestarlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            littlestarlp.gravity = Gravity.LEFT | Gravity.TOP;

            littlestarlp.leftMargin = random.nextInt(screen_width / 4 * 3);
            // nextInt needs pressed_block_up to be above 50. The star lands in the left three
            // quarters of the screen, above that band.
            littlestarlp.topMargin = random.nextInt(pressed_block_up - 50);
            freamlayout.addView(littlestar, littlestarlp);
            anim.start();
        }

        Intent intent = getIntent();
        name = intent.getStringExtra("egname");
        // note -space
        note_space = intent.getIntExtra("note_space_time", 500);
        id = intent.getIntExtra("_id", 0);
        bpm = intent.getIntExtra("bpm", 0);
        mini_tileslength = intent.getIntExtra("mini_tileslength", 0);

        // A stored score of 0 sets the shared gold_full to 10; any other value sets it to 5.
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

        // Any exception in this block is caught and ignored, and melody and backmelody keep
        // whatever they held.
        try {
            // 从序列化数据中提取yuepu array
            Bundle bundle = getIntent().getExtras();
            Serializable serial_backmelody = bundle.getSerializable("serial_back_melody");
            Serializable serial_melody = bundle.getSerializable("serial_melody");
            bundle.getSerializable("sequence_speed");
            songname = (String) bundle.getSerializable("name");
            table = (String) bundle.getSerializable("table");

            // Both melodies must be present, otherwise the activity finishes. melodysize records
            // the number of tile entries.
            if (serial_melody != null && serial_backmelody != null) {

                melody = (List<ArrayList<int[]>>) serial_melody;
                melodysize = this.melody.size();
                rulor = 0;

                /* speedup的数量*/
                rulor = Tagee.max_melodysqe / 36;
                // Twenty speed markers in a row ending one marker width left of the score view.
                // They are hidden when Tagee.can_speed is set, and each takes its drawable from
                // MyiApplication.speeds at the same index, so that list needs at least twenty
                // entries.
                for (int j = 0; j < 20; j++) {
                    MyFrameLayout speed_o = new MyFrameLayout(this);
                    if (Tagee.can_speed) {
                        speed_o.setVisibility(View.GONE);
                    }
                    /*从javabeen中读取bitmap 并且设置背景*/
                    set_background(speed_o, MyiApplication.speeds.get(j));
                    FrameLayout.LayoutParams speed_lp = new FrameLayout.LayoutParams(
                            speed_width, speed_height);
                    speed_lp.gravity = Gravity.LEFT | Gravity.TOP;
                    // Marker j sits (20 - j) marker widths left of the score view: j = 0 is
                    // farthest left and j = 19 is just beside it.
                    speed_lp.leftMargin = ((FrameLayout.LayoutParams) score_view
                            .getLayoutParams()).leftMargin
                            - (20 - j) * speed_width;
                    speed_lp.topMargin = 0;
                    freamlayout.addView(speed_o, speed_lp);
                    speedlist.add(speed_o);
                }
                backmelody = (HashMap<Integer, ArrayList<int[]>>) serial_backmelody;
            } else {
                finish();
            }

        } catch (Exception e) {

        }

    }

    long timer_period = 0;
    long move_period = 0;
    long UItimer_period = 0;

    long Circulartimer_period = 0;
    long Logic_period = 0;
    long backmelody_add_period = 0;

    public long begintime;
    public long endtime = 0;
    public long begindrop_time = Long.MAX_VALUE;

    boolean is_begindrop = false;
    boolean is_backsounbegin = false;

    int speedInterval = 750000;
    /**
     * 2,000,000,000 ns, which is two seconds and still within int range.
     */
    int circularInterval = 1000000000 * 2;
    /**
     * 到头的 变色圈 动画 移动的步数
     */
    int circular_movestep = 1;
    long tomer_drop_counter = 0;
    boolean auto_sound = true;

    int rulor_c = 0;
    private List<MyFrameLayout> speedlist = new ArrayList<MyFrameLayout>();
    int melodysize;
    long[] pattern = {10, 200};

    List<MyFrameLayout> over = new ArrayList<MyFrameLayout>();
    int miss_animtion_time = 300;
    ArrayList<View> gameoverviews = new ArrayList<View>();
    boolean show_over = false;
    List<MyFrameLayout> starview = new ArrayList<MyFrameLayout>();
    boolean is_levelup = false;

    boolean is_hightset = false;
    int perfact_score = 1;

    int[] sound_dao = {24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97};
    int[] sound_ruo = {26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99};
    int[] sound_mi = {28, 40, 52, 64, 76, 88, 100};
    int[] sound_fa = {29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102};
    int[] sound_sao = {31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104};
    int[] sound_la = {33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106};
    int[] sound_xi = {35, 47, 59, 64, 71, 83, 95, 107};

    /**
     * Resets the loop flags and counters, stamps begintime for GameThread's tick arithmetic, then
     * starts the thread.
     */
    private void drop_start() {
        // 是否开始掉落
        this.is_begindrop = false;
        this.is_backsounbegin = false;

        endtime = 0;
        start_c = 0;
        sounback_c = 0;

        timer_looper = true;
        is_running = true;

        begintime = System.nanoTime();
        new GameThread().start();

    }

    Runnable GAME_THREAD;

    private int screen_width_half;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the pause dialog after a wrong tap too: its exit is how a lost run leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Freezes the tiles before the dialog appears.
            pauseANIM();
            // 暂停对话框：继续 或 退出
            final Dialog pausedialog = new Dialog(this, R.style.CustomDialogStyle);
            Window window = pausedialog.getWindow();
            window.setWindowAnimations(R.style.dialogWindowAnim);
            // Neither back nor a touch outside can dismiss the dialog, so the player must pick
            // resume or exit.
            pausedialog.setCancelable(false);
            window.setContentView(R.layout.alter_diaglo_pause);
            pausedialog.setCanceledOnTouchOutside(false);
            LayoutInflater.from(this).inflate(R.layout.alter_diaglo_pause, null);
            ((Button) window.findViewById(R.id.resume)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pausedialog.dismiss();
                    // Resume clears the start and background-sound counters but not the melody
                    // cursor sounbackadd_c, so the song carries on from where it stopped.
                    startadd_c = 0;
                    start_c = 0;
                    sounback_c = 0;
                    synchronized (tileviewList) {
                        for (MyTiles tile : tileviewList) {
                            // Animator.pause()/resume() exist only from API 19; the class-level
                            // NewApi suppression hides that lint check.
                            // After a wrong tap (show_over) the tiles stay where the run ended.
                            if (tile.animator != null && !show_over)
                                tile.animator.resume();
                        }
                    }
                }
            });
            ((Button) window.findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exit clears every counter including the melody cursor, stops GameThread's
                    // loop, frees the bitmaps and views, and returns id and gread to the caller
                    // with result code 1.
                    startadd_c = 0;
                    start_c = 0;
                    sounbackadd_c = 0;
                    sounback_c = 0;
                    pausedialog.dismiss();
                    Intent intent = getIntent();
                    intent.putExtra("id", id);
                    intent.putExtra("gread", gread);
                    setResult(1, intent);
                    for (int i = 0; i < recory_bitmap.size(); i++) {
                        if (recory_bitmap.get(i) != null && !recory_bitmap.get(i).isRecycled()) {
                            recory_bitmap.get(i).recycle();
                        }
                    }
                    tomer_drop_counter = 0;
                    timer_period = 0;
                    endtime = 0;
                    timer_looper = false;
                    is_running = false;
                    is_begindrop = false;
                    is_backsounbegin = false;
                    GAME_THREAD = null;
                    for (int i = 0; i < recory_bitmap.size(); i++) {
                        if (recory_bitmap.get(i) != null && !recory_bitmap.get(i).isRecycled()) {
                            recory_bitmap.get(i).recycle();
                        }
                    }
                    for (int i = 0; i < bottom_key_list.size(); i++) {
                        bottom_key_list.get(i).setBackgroundResource(0);
                    }
                    freamlayout.removeAllViews();
                    onBackPressed();
                    finish();
                    Runtime.getRuntime().gc();
                }
            });
            pausedialog.show();
        }
        // Returns false for every key, back included, after the dialog is shown.
        return false;
    }

    /**
     * Copies the rect region of bitmap at one-to-one scale into a new bitmap of the rect's size in
     * the given config. The source stays with the caller, which in onCreate recycles it right
     * away.
     */
    public static Bitmap cutBitmap(Bitmap bitmap, Rect rect, Bitmap.Config config) {
        int width = rect.width();
        int height = rect.height();
        Bitmap cutbitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(cutbitmap);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, rect, dst, null);
        return cutbitmap;
    }

    Animation scale_note_Animation;

    /**
     * setBackground exists only from API 16; older devices use setBackgroundDrawable.
     */
    public void set_background(View view, Drawable d) {

        if (sdk < 16) {
            view.setBackgroundDrawable(d);
        } else {
            view.setBackground(d);
        }

    }

    @Override
    protected void onDestroy() {
        // Removes every view from the root layout when the screen is destroyed, then requests a
        // garbage collection.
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
        // The event passed is null, and onKeyDown reads only the key code, so leaving the screen
        // pauses the tiles and shows the pause dialog.
        super.onStop();
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the first tap has started the fall, a return to the screen leaves the tiles and
        // their listeners as they are.
        if (is_running)
            return;
        // Each call adds at most one tile, so this stacks up to seven tiles from the bottom lane
        // upward. On a return before the first tap the list is already full and nothing is added.
        for (int i = 0; i < 7; i++) {
            prepareTiles(false);
        }

        // 按下第一个块后 所有块开始下落
        tileviewList.get(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // This listener replaces the one prepareTiles set on the bottom tile, so the
                // starting tap neither scores nor sounds. The first ACTION_DOWN while nothing runs
                // sets is_running and starts every tile's fall; later touches on this tile are
                // consumed and ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !is_running) {

                    is_running = true;

                    for (int i = 0; i < tileviewList.size(); i++) {

                        MyTiles tile = tileviewList.get(i);
                        FrameLayout.LayoutParams tiles_lp = (FrameLayout.LayoutParams) tile
                                .getLayoutParams();
                        // On a fresh screen the tiles get offsets 0 to 6 in list order, so each
                        // higher tile falls marginally faster than the one below it.
                        starTranslateAnim(tile, tiles_lp, inc_animationtime < 700 ? inc_animationtime++ : 700);

                    }
                }
                return true;
            }
        });

    }

    /**
     * Loops while timer_looper is set. Whenever is_running is true, it posts one UI-thread update
     * per two-second tick that moves every view in circularList up by circular_movestep pixels.
     */
    private class GameThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (timer_looper) {
                if (is_running) {

                    {
                        endtime = System.nanoTime();
                        // Elapsed nanoseconds divided by circularInterval give a tick count. The
                        // circles move only when that count passes the last one handled, so they
                        // step once per two seconds however fast the loop spins.
                        long circular = (endtime - begintime) / circularInterval;
                        if (circular > Circulartimer_period) {
                            Circulartimer_period = circular;

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    for (FrameLayout fl : circularList) {
                                        random.nextInt(100);

                                        FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) fl
                                                .getLayoutParams();

                                        fl_lp.topMargin -= circular_movestep;
                                        // Once a circle's top is more than its own height above
                                        // the screen, it has left the top. It reappears at a
                                        // random x and a y from half a screen to one and a half
                                        // screens down, e.g. 540 to 1619 on a screen 1080 pixels
                                        // high.
                                        if (fl_lp.topMargin < -fl.getHeight()) {
                                            fl_lp.topMargin = screen_height / 2
                                                    + random.nextInt(screen_height);
                                            fl_lp.leftMargin = random.nextInt(screen_width);
                                        }

                                        circularlayout.updateViewLayout(fl, fl_lp);
                                    }

                                }
                            });

                        }//if !Circular

                    }

                }//if is_running
            }//while

        }
    }

    List<FrameLayout> circularList = new ArrayList<FrameLayout>();

    /**
     * Each sound gets its own thread that sleeps sound[1] milliseconds and then calls play(1f) on
     * the playbacks entry at sound[0]. All threads start at once, so every delay counts from the
     * press, not from the sound before it.
     */
    private void soundtiles(List<int[]> soundlist) {
        for (final int sound[] : soundlist) {
            //sound 之间 会有延迟 时间
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(sound[1]);
                        MyiApplication.playbacks.get(sound[0]).play(1f);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }

    Vibrator vibrator;
    int sdk = Build.VERSION.SDK_INT;

    /**
     * Returns the first long tile, oldest first, whose on-screen bounds strictly contain the
     * point, holding the list lock during the scan. actionUP calls it with the position of the
     * lifted finger.
     */
    public MyTiles get_actionUPTile(final float x, final float y) {
        synchronized (tileviewList) {
            int pressedTileIndex = 0;

            for (int i = 0; i < tileviewList.size(); i++) {
                MyTiles tile = tileviewList.get(i);
                int[] tile_posi = new int[2];
                tile.getLocationOnScreen(tile_posi);
                if (i > pressedTileIndex) {
                    pressedTileIndex = i;
                }

                if (tile.is_longdrop == 1 && tile_posi[0] < x && x < tile_posi[0] + tile.getWidth()
                        && tile_posi[1] < y && y < tile_posi[1] + tile.getHeight()) {

                    return tile;
                }

            }

            return null;
        }
    }

    /**
     * Uses the same strict hit test over every tile, but with the fixed lane width and without
     * taking the list lock. It returns null when the point falls in a gap, which actionDOWN treats
     * as a miss.
     */
    public MyTiles get_pressedTile(final float x, final float y) {
        int pressedTileIndex = 0;

        for (int i = 0; i < tileviewList.size(); i++) {
            MyTiles tile = tileviewList.get(i);
            int[] tile_posi = new int[2];
            tile.getLocationOnScreen(tile_posi);
            if (i > pressedTileIndex) {
                pressedTileIndex = i;
            }

            if (tile_posi[0] < x && x < tile_posi[0] + default_tileWidth
                    && tile_posi[1] < y && y < tile_posi[1] + tile.getHeight()) {

                return tile;
            }

        }

        return null;
    }

    /**
     * Matches an overlay by horizontal position only, using its leftMargin and width; the first
     * overlay in insertion order whose span contains x wins.
     */
    public MyView get_LongToast(final float x, final float y) {
        synchronized (longtiletoastList) {

            for (MyView toast : longtiletoastList) {

                if (((FrameLayout.LayoutParams) toast.getLayoutParams()).leftMargin < x && x < ((FrameLayout.LayoutParams) toast.getLayoutParams()).leftMargin + toast.getWidth()) {
                    return toast;
                }
            }

            return null;
        }
    }

    /**
     * Scores a long tile on release and marks it released, which stops the per-frame overlay
     * growth in starTranslateAnim.
     */
    private void actionUP(float x, float y) {
        MyTiles tile = get_actionUPTile(x, y);

        if (tile != null) {
            tile.is_ACTIONUP = true;
            //actionUP的分数 是根据按压时的 长度得到的分数
            int needpressCount = (int) Math.ceil(tile.getHeight() / default_tileHeight);
            // tile.getHeight() and default_tileHeight are ints, so the division truncates before
            // ceil. With a tile height of 270, a 540-pixel tile adds 2 and so does a 675-pixel
            // one, and a result of 0 is raised to 1.
            score += needpressCount == 0 ? 1 : needpressCount;
            changescore(score);

        }

    }

    /**
     * Runs from the root listener for a secondary pointer. A hit presses that tile; a miss ends
     * the run by posting showgameover to the UI thread.
     */
    private void actionDOWN(final float x, final float y) {

        MyTiles tile = get_pressedTile(x, y);
        if (tile != null) {

            tilePressed(tile, y);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showgameover(x, y);
                }
            });
        }

    }

    /**
     * Handles a press from either the tile's own listener (raw coordinates) or actionDOWN. It
     * marks the tile pressed, then either starts a long-tile overlay or scores 1, and in both
     * cases plays the tile's sounds.
     */
    private void tilePressed(MyTiles tile, float y) {
        // A tile already pressed neither scores nor sounds again.
        if (tile.is_pressed == 1)
            return;
        tile.setBackgroundResource(R.drawable.tileshapedefaulttiped);
        tile.is_pressed = 1;

        if (tile.is_longdrop == 1) {

            tile.longtoase = new MyView(this);
            tile.longtoase.setBackgroundResource(R.drawable.tileshapelongtoast);

            tile.setTag(((FrameLayout.LayoutParams) tile.getLayoutParams()).topMargin);

            tile.longtoase.setTag("longtoast");
            FrameLayout.LayoutParams longtoase_lp = new FrameLayout.LayoutParams(default_tileWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            longtoase_lp.gravity = Gravity.LEFT | Gravity.TOP;
            longtoase_lp.leftMargin = 0;

            int[] posi = new int[2];

            tile.getLocationOnScreen(posi);
            // The overlay height is the distance from the touch to the tile's bottom on screen,
            // plus longtoast_d. On a screen 1080 pixels high, a tile at y 100 that is 540 tall,
            // touched at y 400, gets 240 + 135 = 375.
            longtoase_lp.height = (int) (posi[1] + tile.getHeight() - y) + longtoast_d;
            // Tile height minus overlay height keeps the overlay's bottom on the tile's bottom:
            // here 540 - 375 = 165. The value goes negative when the overlay is taller than the
            // tile.
            longtoase_lp.topMargin = tile.getHeight() - longtoase_lp.height;
            // Stored so the per-frame update in starTranslateAnim can regrow the overlay from the
            // same touch point.
            tile.actionDOWN_postion_y = (int) y;
            tile
                    .addView(tile.longtoase, longtoase_lp);
            longtiletoastList.add(tile.longtoase);

        } else {
            // A plain tile scores 1 on press; a long tile scores later, on release, in actionUP.
            score += 1;
            changescore(score);
        }
        soundtiles(tile.soundlist);
    }

    /**
     * Only secondary pointers reach actionDOWN and actionUP, with the position of the acting
     * pointer from getX/getY. A first finger on the background only logs.
     */
    private class tileslayoutOnTouchLisner implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    DebugLogger.log("*******************************_DOWN************************====0");

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    actionDOWN(event.getX(event.getActionIndex()),
                            event.getY(event.getActionIndex()));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    actionUP(event.getX(event.getActionIndex()),
                            event.getY(event.getActionIndex()));
                    break;

            }
            return true;
        }

    }//tileslayoutOnTouchLisner

    /**
     * Sets show_over, which stops the resume button from restarting the tiles, pauses every
     * animator, and drops a red bar one lane wide and 1000 pixels tall into the missed lane,
     * starting at the touch height.
     */
    private void showgameover(final float x, float y) {

        show_over = true;
        pauseANIM();
        LinearLayout gameover = new LinearLayout(this);
        gameover.setBackgroundColor(Color.RED);
        FrameLayout.LayoutParams gameover_lp = new FrameLayout.LayoutParams(
                default_tileWidth, 1000);

        gameover_lp.gravity = Gravity.START | Gravity.TOP;
        // The lane comes from getleftindex: on a screen 1080 pixels wide, a miss at x 600 falls in
        // lane 2, with its left edge at 540.
        gameover_lp.leftMargin = getleftindex(x) * default_tileWidth;
        gameover_lp.topMargin = (int) y;

        freamlayout.addView(gameover, gameover_lp);

    }

    private void pauseANIM() {
        // Iterating a synchronizedList needs a manual lock on the list; its own locking covers
        // only single calls. Tiles that have not started falling (before the first tap) have no
        // animator yet.
        synchronized (tileviewList) {
            for (MyTiles tile : tileviewList) {
                if (tile.animator != null)
                    tile.animator.pause();
            }

        }
    }

    private void changescore(int score) {
        score_view.setText(String.valueOf(score));
        score_view.startAnimation(scale_note_Animation);
    }

    private int getleftindex(float x) {
        return (int) Math.floor(x / default_tileWidth);
    }

    int lifesize;
    int default_tileWidth;

    /**
     * Tiles in creation order: index 0 is the lowest and the last entry is the topmost, above
     * which addTiles and prepareTiles stack the next tile. Animator end callbacks remove entries,
     * and loops over the list lock it.
     */
    private List<MyTiles> tileviewList = Collections
            .synchronizedList(new ArrayList<MyTiles>());

    int default_tileHeight;

    /**
     * Builds one tile from the next melody entry and, when needAniamtion is true, starts its fall.
     * The animator end callback calls it each time a tile leaves the screen.
     */
    private void addTiles(boolean needAniamtion) {
        // Wraps the shared melody cursor back to 0 after the last entry, so the song repeats for
        // as long as tiles keep falling.
        if (sounbackadd_c > melody.size() - 1) {
            sounbackadd_c = 0;

        }

        // Adds nothing when seven tiles already exist or the entry is null. A null entry is not
        // consumed, so the same slot is tried again on the next call.
        if (tileviewList.size() < 7 && melody.get(sounbackadd_c) != null) {
            //  one group sound (完全质点 组)
            final ArrayList<int[]> soundlist = melody.get(sounbackadd_c++);


            final MyTiles tile = new MyTiles(this);
            tile.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            //获取到一个声音的集合
            tile.soundlist = soundlist;

            // Both operands are ints, so the ratio is truncated before it becomes a float. Length
            // 5 over a mini length of 2 gives 2, which is two tile heights; length 3 gives 1, a
            // plain tile. mini_tileslength must be nonzero, or the division throws.
            float length_ratio = (soundlist.get(0))[2] / mini_tileslength;
            int height;
            if (length_ratio < 1) height = default_tileHeight;
            else
                height = (int) (length_ratio * default_tileHeight);
            // Capped at three tile heights, e.g. 810 pixels on a screen 1080 pixels high.
            if (height > default_tileHeight * 3) {
                height = default_tileHeight * 3;
            }

            FrameLayout.LayoutParams tiles_lp = new FrameLayout.LayoutParams(
                    default_tileWidth, height);
            tiles_lp.gravity = Gravity.LEFT | Gravity.TOP;

            // A random lane that differs from the previous tile's lane.
            tiles_lp.leftMargin = getleftRnadom() * default_tileWidth;

            tiles_lp.height = height;
            synchronized (tileviewList) {

                // Falling tiles move by translationY, which leaves topMargin unchanged, so the new
                // tile is placed from the last tile's on-screen top instead.
                if (tileviewList.size() > 0) {//当前第一个麽上面
                    MyTiles headtile = tileviewList.get(tileviewList.size() - 1);
                    int[] tile_posi = new int[2];
                    headtile.getLocationOnScreen(tile_posi);
                    tiles_lp.topMargin = tile_posi[1] - height;
                } else {
                    // The first tile sits in the bottom quarter of the screen and is forced to be
                    // a plain tile one tile high, whatever its note length.
                    tiles_lp.topMargin = (screen_height - default_tileHeight);
                    tiles_lp.height = default_tileHeight;
                    tile.is_longdrop = 0;
                }//第一个tiles
                tile.setBackgroundResource(R.drawable.tileshapedefault);


                // Any tile taller than one tile height becomes a long tile. A 2-pixel white line
                // runs down its centre from half a tile width below its top to half a tile width
                // above its bottom, where a centred ring a quarter tile wide sits.
                if (tiles_lp.height > default_tileHeight) {

                    tile.is_longdrop = 1;

                    //长条线
                    LinearLayout lineyong = new LinearLayout(this);

                    lineyong.setBackgroundColor(Color.WHITE);
                    FrameLayout.LayoutParams lineyonglp = new FrameLayout.LayoutParams(2, tiles_lp.height - default_tileWidth);
                    lineyonglp.gravity = Gravity.LEFT | Gravity.TOP;
                    lineyonglp.leftMargin = default_tileWidth / 2 - 1;
                    lineyonglp.topMargin = default_tileWidth / 2;
                    tile.addView(lineyong, lineyonglp);

                    //光环背景
                    LinearLayout rungbg = new LinearLayout(this);

                    rungbg.setBackgroundResource(R.drawable.shadering_001);
                    FrameLayout.LayoutParams rungbglp = new FrameLayout.LayoutParams(default_tileWidth / 4, default_tileWidth / 4);
                    rungbglp.gravity = Gravity.LEFT | Gravity.TOP;
                    rungbglp.leftMargin = default_tileWidth / 2 - default_tileWidth / 8;
                    rungbglp.topMargin = tiles_lp.height - default_tileWidth / 2;
                    rungbg.setTag("ring");
                    tile.addView(rungbg, rungbglp);

                }

                // add_counter counts every tile created.
                freamlayout.addView(tile, tiles_lp);
                add_counter++;
                tileviewList.add(tile);
                tile.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = MotionEventCompat.getActionMasked(event);

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Tile touches use raw screen coordinates, matching the
                                // getLocationOnScreen positions that tilePressed and actionUP
                                // compare against.
                                tilePressed(tile, event.getRawY());
                                break;
                            case MotionEvent.ACTION_UP:
                                // Only a long tile that has not yet been released reports the
                                // release. actionUP then finds the tile under the lifted finger
                                // and scores it by height.
                                if (tile.is_longdrop == 1 && !tile.is_ACTIONUP) {
                                    tile.is_ACTIONUP = true;
                                    actionUP(event.getRawX(), event.getRawY());
                                }
                                break;

                            default:
                                break;

                        }
                        return true;
                    }

                });


                // The animator end callback calls addTiles with true, so refill tiles start
                // falling at once; onResume calls prepareTiles with false.
                if (needAniamtion) {
                    starTranslateAnim(tile, tiles_lp, inc_animationtime < 700 ? inc_animationtime++ : 700);
                }
            }//syn

        }//if

    }

    /**
     * Builds tiles the same way as addTiles, but onResume calls it before anything moves. It
     * places each tile above the previous one's layout topMargin, which still matches the screen
     * because no translation has happened yet.
     */
    private void prepareTiles(boolean needAniamtion) {
        if (sounbackadd_c > melody.size() - 1) {
            sounbackadd_c = 0;

        }

        if (tileviewList.size() < 7 && melody.get(sounbackadd_c) != null) {
            //  one group sound (完全质点 组)
            final ArrayList<int[]> soundlist = melody.get(sounbackadd_c++);


            final MyTiles tile = new MyTiles(this);
            tile.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            //获取到一个声音的集合
            tile.soundlist = soundlist;
            // sounbackadd_c has already been incremented, so 1 means this tile came from melody
            // entry 0.
            if (sounbackadd_c == 1) {
                tile.isfirst = true;
            }

            float length_ratio = (soundlist.get(0))[2] / mini_tileslength;
            int height;
            if (length_ratio < 1) height = default_tileHeight;
            else
                height = (int) (length_ratio * default_tileHeight);
            if (height > default_tileHeight * 3) {
                height = default_tileHeight * 3;
            }

            FrameLayout.LayoutParams tiles_lp = new FrameLayout.LayoutParams(
                    default_tileWidth, height);
            tiles_lp.gravity = Gravity.LEFT | Gravity.TOP;

            tiles_lp.leftMargin = getleftRnadom() * default_tileWidth;

            tiles_lp.height = height;
            synchronized (tileviewList) {

                if (tileviewList.size() > 0) {//当前第一个麽上面
                    MyTiles headtile = tileviewList.get(tileviewList.size() - 1);
                    FrameLayout.LayoutParams headtile_lp = (FrameLayout.LayoutParams) headtile.getLayoutParams();
                    tiles_lp.topMargin = headtile_lp.topMargin - height;
                } else {
                    tiles_lp.topMargin = (screen_height - default_tileHeight);
                    tiles_lp.height = default_tileHeight;
                    tile.is_longdrop = 0;
                }//第一个tiles
                tile.setBackgroundResource(R.drawable.tileshapedefault);


                if (tiles_lp.height > default_tileHeight) {

                    tile.is_longdrop = 1;

                    //长条线
                    LinearLayout lineyong = new LinearLayout(this);

                    lineyong.setBackgroundColor(Color.WHITE);
                    FrameLayout.LayoutParams lineyonglp = new FrameLayout.LayoutParams(2, tiles_lp.height - default_tileWidth);
                    lineyonglp.gravity = Gravity.LEFT | Gravity.TOP;
                    lineyonglp.leftMargin = default_tileWidth / 2 - 1;
                    lineyonglp.topMargin = default_tileWidth / 2;
                    tile.addView(lineyong, lineyonglp);

                    //光环背景
                    LinearLayout rungbg = new LinearLayout(this);

                    rungbg.setBackgroundResource(R.drawable.shadering_001);
                    FrameLayout.LayoutParams rungbglp = new FrameLayout.LayoutParams(default_tileWidth / 4, default_tileWidth / 4);
                    rungbglp.gravity = Gravity.LEFT | Gravity.TOP;
                    rungbglp.leftMargin = default_tileWidth / 2 - default_tileWidth / 8;
                    rungbglp.topMargin = tiles_lp.height - default_tileWidth / 2;
                    rungbg.setTag("ring");
                    tile.addView(rungbg, rungbglp);

                }

                freamlayout.addView(tile, tiles_lp);
                add_counter++;
                tileviewList.add(tile);
                tile.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = MotionEventCompat.getActionMasked(event);

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                tilePressed(tile, event.getRawY());
                                break;
                            case MotionEvent.ACTION_UP:
                                if (tile.is_longdrop == 1 && !tile.is_ACTIONUP) {
                                    tile.is_ACTIONUP = true;
                                    actionUP(event.getRawX(), event.getRawY());
                                }
                                break;

                            default:
                                break;

                        }
                        return true;
                    }

                });


                if (needAniamtion) {
                    starTranslateAnim(tile, tiles_lp, inc_animationtime < 700 ? inc_animationtime++ : 700);
                }
            }//syn

        }//if

    }

    /**
     * Base fall time in milliseconds for one screen height; starTranslateAnim subtracts the
     * current offset from it.
     */
    int translatetime = 1000;

    /**
     * Post-incremented each time a tile starts falling and held at 700 once it gets there, so the
     * fall speeds up over the first seven hundred tiles.
     */
    int inc_animationtime = 0;

    /**
     * Starts a linear translationY animation that carries a tile from its layout position to just
     * below the screen, and stores it on the tile. When it ends, the tile is removed and
     * addTiles(true) runs, so each tile that leaves brings in at most one new tile at the top.
     */
    private void starTranslateAnim(final MyTiles tile,
                                   FrameLayout.LayoutParams tiles_lp, int time_offset) {
        int remain_translate_y;
        // Both branches equal screen_height minus topMargin. Moving by that amount brings the
        // tile's top exactly to the bottom edge: on a screen 1080 high, topMargin 810 gives 270
        // and topMargin -270 gives 1350.
        if (tiles_lp.topMargin >= 0) {

            remain_translate_y = screen_height - tiles_lp.topMargin;
        } else {
            remain_translate_y = screen_height
                    + Math.abs(tiles_lp.topMargin);
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(tile, "translationY",
                new float[]{0, remain_translate_y});

        anim.setInterpolator(new LinearInterpolator());
        // Duration scales with distance, so a tile moves at screen_height per (translatetime -
        // time_offset) ms. With offset 0, 270 pixels take 250 ms and 1350 take 1250 ms; an offset
        // of 700 cuts those to 75 and 375 ms.
        anim.setDuration((translatetime - time_offset) * remain_translate_y / screen_height);
        anim.start();

        // Only long tiles get a per-frame listener. While the tile is pressed and not yet
        // released, the overlay is regrown from the stored touch y to the tile's current bottom,
        // so it fills the tile as the tile slides past the finger.
        if (tile.is_longdrop == 1) {
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    if (tile.is_pressed == 1 && tile.is_longdrop == 1 && !tile.is_ACTIONUP) {
                        int postion[] = new int[2];
                        tile.getLocationOnScreen(postion);
                        FrameLayout.LayoutParams toase_lp = (FrameLayout.LayoutParams) tile.longtoase
                                .getLayoutParams();

                        // On a screen 1080 high, a touch at y 400 with the tile now at y 300 and
                        // 540 tall gives 840 - 400 + 135 = 575.
                        toase_lp.height = (postion[1] + tile.getHeight() - tile.actionDOWN_postion_y) + longtoast_d;

                        toase_lp.topMargin = tile.getHeight() - toase_lp.height;
                        // Clamped at 0, so the overlay starts no higher than the tile's top.
                        if (toase_lp.topMargin < 0) toase_lp.topMargin = 0;


                        tile.updateViewLayout(tile.longtoase, toase_lp);
                    }


                }
            });
        }
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The tile leaves both the layout and the list before addTiles runs, so the size
                // check there sees one tile fewer.
                freamlayout.removeView(tile);
                synchronized (tileviewList) {
                    tileviewList.remove(tile);
                }

                addTiles(true);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        // Stored so that pauseANIM and the resume button can pause and resume it. Until a tile
        // starts falling this stays null, which both of them check.
        tile.animator = anim;
    }

    /**
     * Every long-tile overlay created, in press order; get_LongToast scans it.
     */
    List<MyView> longtiletoastList = new ArrayList<MyView>();

    private boolean[] havePlayed = new boolean[22];

    private int mini_tileslength;

    int add_counter = 0;

    int the_past_left = 0;

    int move_step_px = 2;

    /**
     * Picks a lane from 0 to 3 that differs from the previous tile's. A repeat is bumped to the
     * next lane, wrapping 3 to 0, so a roll of 2 after a 2 gives 3, and the result is kept in
     * the_past_left for the next call.
     */
    private int getleftRnadom() {
        int left = random.nextInt(4);
        if (left != the_past_left) {
            the_past_left = left;
        } else {
            switch (left) {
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

    Handler handler_show_inmob;

    int longtoast_d;

    int falling_star_width;

    int falling_star_height;

    int lifeview_left;

    int lifeview_top;

    /**
     * Sent back as the gread extra when the player exits from the pause dialog.
     */
    int gread = 0;

}
