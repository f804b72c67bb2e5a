/*
 * Runs a four-lane falling-tile piano game in one full-screen activity. onCreate stacks its layers
 * (drifting background circles, the tile layer, the score text, twinkling stars and a row of speed
 * marks), reads the melody from the intent extras and calls prepareTiles once per melody entry,
 * which stacks one tile per entry upward from the bottom row. The first press on the bottom tile
 * gives every tile a linear TranslateAnim fall at one shared speed. After that, presses go through
 * actionDOWN and actionUP, which play the tile's notes, raise the score, add hold bars for long
 * tiles or stop the game on a miss. The back key, also raised from onStop, pauses every fall and
 * opens a resume-or-leave dialog; tiles live in the synchronized tileviewList, and the static
 * sounbackadd_c picks the next melody entry, so it must be zero before tiles are built.
 */
package com.wy.color.pianoblock;

import app.util.DebugLogger;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class ActivityTilesAnimOffset extends Activity {
    int soso, perfact, bucuo, lifeview_left, lifeview_top, lifesize,
            note_length, star_num, gold_num, default_tileWidth,
            default_tileHeight, falling_star_width, falling_star_height,
            melodysize, animation_end_position,
            rulor, upgold_num, rulor_c;
    /**
     * Ten slots, each set to -1 in onCreate.
     */
    private int[] pressedkey;
    int gread = 0;
    private int screen_height, screen_width, screen_width_half, speed_width, speed_height,
            block_width, mini_tileslength, note_front;
    private double block_height;
    private boolean is_end;
    private Handler move_handler;

    /**
     * Static, so one value is shared by every instance of this activity. sounbackadd_c is the
     * index of the next melody entry prepareTiles turns into a tile; onCreate and both
     * pause-dialog buttons set it back to zero.
     */
    public static int startadd_c = 0, start_c = 0, sounbackadd_c = 0,
            sounback_c = 0;

    /**
     * One entry per tile. Each entry is a list of int[] notes: [0] indexes
     * MyiApplication.playbacks, [1] is the delay in ms before that note plays, and [2] of the
     * first note sets the tile's height in prepareTiles.
     */
    List<ArrayList<int[]>> melody;
    /**
     * Read from the serial_back_melody extra; onCreate builds tiles only when both this extra and
     * the melody extra are present.
     */
    HashMap<Integer, ArrayList<int[]>> backmelody;
    private boolean is_running;
    private boolean timer_looper = false;
    private int note_space = 300, score;
    private int switch_last, screen_height_half;
    private String name, table;
    String songname;
    private FrameLayout freamlayout, tileslayout, circularlayout;
    String[] yuepu_string_melodic, yuepu_string_backed;

    public long begintime;

    private List<MyFrameLayout> piano_key_list = Collections
            .synchronizedList(new ArrayList<MyFrameLayout>()),

    piano_add_animation_list = Collections
            .synchronizedList(new ArrayList<MyFrameLayout>());
    private List<Backsound_block> backmelody_list = Collections
            .synchronizedList(new ArrayList<Backsound_block>());

    public long endtime;
    Handler handler_show_inmob;
    TextView score_view, song_view;
    private ArrayList<MyFrameLayout> bottom_key_list = new ArrayList<MyFrameLayout>();
    private ArrayList<Bitmap> recory_bitmap = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> drop_bitmapsl = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> drop_bitmapsr = new ArrayList<Bitmap>();
    private Random random;
    private boolean[] havePlayed = new boolean[22];
    private int pressed_block_up, pressed_block_down, bottom_key_height,
            over_line;
    private boolean can_addtile = true;
    private int musical_note_melodic_counter = 0;
    private long animation_time = 800L;

    AnimationDrawable anim;

    private boolean is_shautdown = false;

    int[] sound_dao = {24, 25, 36, 37, 48, 49, 60, 61, 72, 73, 84, 85, 96, 97};
    int[] sound_ruo = {26, 27, 38, 39, 50, 51, 62, 63, 74, 75, 86, 87, 98, 99};
    int[] sound_mi = {28, 40, 52, 64, 76, 88, 100};
    int[] sound_fa = {29, 30, 41, 42, 53, 54, 65, 66, 77, 78, 89, 90, 101, 102};
    int[] sound_sao = {31, 32, 43, 44, 55, 56, 67, 68, 79, 80, 91, 92, 103, 104};
    int[] sound_la = {33, 34, 45, 46, 57, 58, 69, 70, 81, 82, 93, 94, 105, 106};
    int[] sound_xi = {35, 47, 59, 64, 71, 83, 95, 107};

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("is_congorover", is_congorover);
        outState.putInt("score", score);
        outState.putInt("upgold_num", upgold_num);
        outState.putInt("gold_num", gold_num);
        outState.putInt("star_num", star_num);
    }

    long timer_period = 0;
    long move_period = 0;
    long UItimer_period = 0;
    long Circulartimer_period = 0;
    long Logic_period = 0;
    long backmelody_add_period = 0;
    public long begindrop_time = Long.MAX_VALUE;
    Runnable GAME_THREAD;
    boolean is_begindrop = false, is_backsounbegin = false;
    /**
     * Captured when the activity object is built and used by set_background to pick the background
     * setter.
     */
    int sdk = Build.VERSION.SDK_INT;
    long past_sqe_num;
    private boolean lock;
    long tomer_drop_counter = 0L;
    private int id;
    /**
     * Tiles in the order they were added, so index 0 is the bottom tile and each later one sits
     * above the one before. Iteration is wrapped in synchronized (tileviewList), because the
     * synchronized wrapper guards only single calls, not a whole loop.
     */
    private List<MyFrameLayout> tileviewList = Collections
            .synchronizedList(new ArrayList<MyFrameLayout>());
    private int in_database_data;
    boolean auto_sound = true;

    private List<MyFrameLayout> speedlist = new ArrayList<MyFrameLayout>();
    /**
     * The two frames of each twinkling star built in onCreate.
     */
    private int[] drawable_star_big = {
            R.drawable.start3, R.drawable.start4};
    Vibrator vibrator;
    long[] pattern = {10, 200};
    List<MyFrameLayout> over = new ArrayList<MyFrameLayout>();
    int miss_animtion_time = 300;
    ArrayList<View> gameoverviews = new ArrayList<View>();
    boolean show_over = false;
    List<MyFrameLayout> starview = new ArrayList<MyFrameLayout>();
    boolean is_levelup = false;
    boolean is_hightset = false;
    int perfact_score = 1;
    int is_congorover = 1;
    private MyiApplication application;
    float score_animation_translate;
    /**
     * Milliseconds a tile takes to fall one screen height; starTranslateAnim derives every tile's
     * speed from it.
     */
    int translatetime = 1300;
    Animation scale_note_Animation;
    int[] drawable_fallingstars = {R.drawable.falling_star1,
            R.drawable.falling_star2, R.drawable.falling_star3,
            R.drawable.falling_star4, R.drawable.falling_star5};
    int speed, score_perfact;
    private int progress_max;
    int speedInterval = 750000;
    // 背景圆形移动一步的时间间隔（纳秒）
    int circularInterval = 2000000000;
    /**
     * Pixels each background circle moves up per circularInterval step in GameThread.
     */
    int circular_movestep = 1;
    List<FrameLayout> circularList = new ArrayList<FrameLayout>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before prepareTiles runs, because prepareTiles reads melody at this index and
        // moves it on by one per tile.
        sounbackadd_c = 0; // each new screen plays the song from its start
        application = (MyiApplication) getApplication();
        // Without the permission, the app's launch activity is started on top with CLEAR_TOP, and
        // the application's activity list is reset to hold only this activity; the setup below
        // still runs.
        if (!application.isPermissionGranted()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(
                    getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            MyiApplication myApp = (MyiApplication) getApplication();
            myApp.resetActivities();
            myApp.getActivities().add(ActivityTilesAnimOffset.this);

        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕长亮
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_height = dm.heightPixels;
        // These sizes are fractions of the screen height, so the layout scales with the screen.
        falling_star_width = (int) (0.24444444477558136 * screen_height);
        falling_star_height = (int) (0.03888889029622078 * screen_height);
        block_height = 0.06666667014360428 * screen_height;
        // Integer arithmetic before the float store: on a 1920 px screen, 1920 * 300 / 1080 gives
        // 533, not 533.33.
        score_animation_translate = screen_height * 300 / 1080;
        int star_size = (int) (0.0486111119389534 * screen_height);

        screen_height_half = screen_height / 2;
        screen_width = dm.widthPixels;
        screen_width_half = screen_width / 2;
        // block_width is one seventh of the width and is used for the score view. The lines below
        // place the pressed-key band just under mid-screen: on a 1920 px screen block_height is
        // about 128, so up = 1088, down = 1216, bottom_key_height = 704 and over_line = 1792.
        block_width = screen_width / 7;
        pressed_block_up = (int) (screen_height_half + block_height);
        pressed_block_down = (int) (pressed_block_up + block_height);
        bottom_key_height = screen_height - pressed_block_down;
        over_line = (int) (screen_height - block_height);
        havePlayed = new boolean[21];

        // Integer scaling against a 1080 px reference: on a 1920 px screen this gives speed_width
        // 23, speed_height 60 and lifesize 85.
        speed_width = 13 * screen_height / 1080;
        speed_height = 34 * screen_height / 1080;
        lifesize = 120 * screen_height * 2 / 5400;

        // A tile is a quarter of the screen each way, so four lanes span the width and four
        // default tiles fill the height (270 x 480 on a 1080 x 1920 screen).
        default_tileWidth = screen_width / 4;
        default_tileHeight = screen_height / 4;
        for (int key = 0; key < havePlayed.length; key++) {
            havePlayed[key] = false;
        }
        // 定义点击的十个块
        pressedkey = new int[10];
        for (int i = 0; i < pressedkey.length; i++) {
            pressedkey[i] = -1;
        }

        random = new Random();

        score_perfact = note_length * 4;

        // FrameLayout draws its children in the order they were added. The circles go in first so
        // they sit behind the tiles, and the score and stars are added after tileslayout so they
        // draw above it.
        freamlayout = new FrameLayout(this);
        freamlayout.setBackgroundResource(R.drawable.tilesgamebg);
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        freamlayout.setLayoutParams(fllp);
        setContentView(freamlayout);
        freamlayout.setClickable(true);

        circularlayout = new FrameLayout(this);
        circularlayout.setBackgroundColor(Color.TRANSPARENT);
        android.widget.FrameLayout.LayoutParams circularshape_all_lp = new android.widget.FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        circularshape_all_lp.gravity = Gravity.LEFT | Gravity.TOP;
        circularshape_all_lp.leftMargin = 0;
        circularshape_all_lp.topMargin = 0;
        freamlayout.addView(circularlayout, circularshape_all_lp);

        int[] circularshapes = {R.drawable.circularshape_0,
                R.drawable.circularshape_1, R.drawable.circularshape_2,
                R.drawable.circularshape_3,
                R.drawable.circularshape_10, R.drawable.circularshape_11};

        // Three circles, each 100 to 199 px square, with one of the six shapes, placed anywhere on
        // screen. circularList keeps them for GameThread to drift upward.
        for (int i = 0; i < 3; i++) {
            int extra_size = random.nextInt(100);
            FrameLayout circle = new FrameLayout(this);
            int circururrandom = random.nextInt(6);
            circle.setBackgroundResource(circularshapes[circururrandom]);
            FrameLayout.LayoutParams imameview_parm = new FrameLayout.LayoutParams(
                    100 + extra_size, 100 + extra_size);
            imameview_parm.gravity = Gravity.LEFT | Gravity.TOP;
            imameview_parm.leftMargin = random.nextInt(screen_width);
            imameview_parm.topMargin = random.nextInt(screen_height);
            circularlayout.addView(circle, imameview_parm);
            circularList.add(circle);
        }

        tileslayout = new FrameLayout(this);
        tileslayout.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams all_lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        all_lp.gravity = Gravity.LEFT | Gravity.TOP;
        all_lp.leftMargin = 0;
        all_lp.topMargin = 0;
        // The tile layer takes every touch on the play area and sends it to actionDOWN or
        // actionUP.
        tileslayout.setOnTouchListener(new tileslayoutOnTouchLisner());
        freamlayout.addView(tileslayout, all_lp);

        score_view = new TextView(this);
        score_view.setGravity(Gravity.CENTER);
        score_view.setTypeface(MyiApplication.typeface);
        score_view.setTextColor(Color.RED);
        score_view.setTextSize(25);

        android.widget.FrameLayout.LayoutParams score_view_lp = new android.widget.FrameLayout.LayoutParams(
                block_width, FrameLayout.LayoutParams.WRAP_CONTENT);
        score_view_lp.gravity = Gravity.LEFT | Gravity.TOP;
        // Centres the score view: its left edge sits half its width left of the screen centre.
        score_view_lp.leftMargin = screen_width / 2 - block_width / 2;
        score_view_lp.topMargin = 5;
        freamlayout.addView(score_view, score_view_lp);

        // Grows the score to 120% about its own centre over 300 ms; changescore reuses this single
        // instance on every change.
        scale_note_Animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale_note_Animation.setDuration(300);
        DebugLogger.log("add-----------tileslayout");

        // Four twinkling stars, each an endlessly looping two-frame animation at 100 ms a frame.
        // Each frame is decoded from a raw resource, and its top-left star_size square is copied
        // into a new ARGB_4444 bitmap; the decoded source is recycled once copied. Stars land at a
        // random left in the first three quarters of the width, above pressed_block_up - 50.
        for (int i = 0; i < 4; i++) {
            MyFrameLayout tempft_s = new MyFrameLayout(this);

            AnimationDrawable ad = new AnimationDrawable();
            for (int index = 0; index < drawable_star_big.length; index++) {
                Bitmap bitmaps = BitmapFactory.decodeStream(getResources()
                        .openRawResource(drawable_star_big[index]));
                Bitmap newbits = cutBitmap(bitmaps, new Rect(0, 0, star_size,
                        star_size), Bitmap.Config.ARGB_4444);
                bitmaps.recycle();
                ad.addFrame(new BitmapDrawable(getResources(), newbits), 100);

            }

            ad.setOneShot(false);

            set_background(tempft_s, ad);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.LEFT | Gravity.TOP;
            flp.leftMargin = random.nextInt(3 * (screen_width / 4));
            flp.topMargin = random.nextInt(pressed_block_up - 50);
            freamlayout.addView(tempft_s, flp);
            ad.start();
        }

        Intent intent = getIntent();
        name = intent.getStringExtra("egname");
        note_space = intent.getIntExtra("note_space_time", 500);
        id = intent.getIntExtra("_id", 0);
        bpm = intent.getIntExtra("bpm", 0);
        mini_tileslength = intent.getIntExtra("mini_tileslength", 0);
        in_database_data = intent.getIntExtra("score", 0);
        // The gold cap is 10 when the intent carries no stored score (0), and 5 otherwise.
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
        // Any exception while reading the extras or building tiles closes the activity, as
        // missing melody extras do.
        try {
            Intent in = getIntent();

            Bundle bundle = in.getExtras();
            Serializable back_melody_extra = bundle.getSerializable("serial_back_melody");
            Serializable melody_extra = bundle.getSerializable("serial_melody");

            bundle.getSerializable("sequence_speed");

            songname = (String) bundle.getSerializable("name");
            table = (String) bundle.getSerializable("table");

            if (melody_extra != null && back_melody_extra != null) {
                melody = (List<ArrayList<int[]>>) melody_extra;

                melodysize = melody.size();
                rulor = 0;
                // Integer division, so any remainder below 36 is dropped.
                rulor = Tagee.max_melodysqe / 36;

                // Twenty speed marks in a row ending flush at the score view's left edge: mark i
                // sits (20 - i) mark widths left of it, so mark 0 is 20 widths away and mark 19
                // one width away. MyiApplication.speeds must hold at least 20 entries.
                for (int i = 0; i < 20; i++) {
                    MyFrameLayout tempft_s = new MyFrameLayout(this);
                    if (Tagee.can_speed) {
                        tempft_s.setVisibility(View.GONE);
                    }

                    set_background(tempft_s, MyiApplication.speeds.get(i));

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                            speed_width, speed_height);
                    flp.gravity = Gravity.LEFT | Gravity.TOP;
                    flp.leftMargin = ((android.widget.FrameLayout.LayoutParams) score_view
                            .getLayoutParams()).leftMargin
                            - (20 - i) * speed_width;
                    flp.topMargin = 0;
                    freamlayout.addView(tempft_s, flp);
                    speedlist.add(tempft_s);
                }

                backmelody = (HashMap<Integer, ArrayList<int[]>>) back_melody_extra;
                // One call per melody entry; each call consumes the entry at sounbackadd_c. An
                // empty melody makes tileviewList.get(0) below throw, and the catch then closes
                // the activity.
                for (int i = 0; i < melody.size(); i++) {
                    prepareTiles();
                }

                DebugLogger.log("start   while--------");

                // The first touch on the bottom tile starts the fall of every tile; once the game
                // runs, a touch on it starts nothing again. Returning false leaves the event
                // unconsumed by this listener.
                tileviewList.get(0).setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN && !is_running) {
                            is_running = true;
                            for (int i = 0; i < tileviewList.size(); i++) {
                                MyFrameLayout temp = tileviewList.get(i);
                                android.widget.FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) temp
                                        .getLayoutParams();
                                starTranslateAnim(temp, flp);
                            }
                        }

                        return false;
                    }
                });

            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    int add_counter = 0;

    /**
     * Turns the melody entry at sounbackadd_c into a tile and adds it to tileslayout and
     * tileviewList. On a null entry the counter does not advance, so the calls after it in
     * onCreate's loop find the same entry and add nothing.
     */
    private void prepareTiles() {

        if (melody.get(sounbackadd_c) != null) {
            ArrayList notes = melody.get(sounbackadd_c++);
            MyFrameLayout tempft_s = new MyFrameLayout(this);
            // A hardware layer lets the tile be redrawn from a cached texture while it falls.
            tempft_s.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            tempft_s.soundlist = notes;
            int length = default_tileHeight;
            // Both operands are ints, so ratio is already a whole number. For example 700 / 300 gives
            // 2, not 2.33.
            float ratio = ((int[]) notes.get(0))[2]
                    / mini_tileslength;
            // Length is ratio times a default tile, at least one tile and at most three. With a
            // 480 px tile: ratio 0 gives 480, ratio 2 gives 960, and ratio 5 gives 2400, which is
            // capped to 1440. A mini_tileslength of 0 makes the division throw, which closes the
            // activity through onCreate's catch.
            if (ratio < 1) {
                length = default_tileHeight;
            } else {
                length = (int) (ratio * default_tileHeight);
            }
            if (length > default_tileHeight * 3) {
                length = default_tileHeight * 3;
            }

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    default_tileWidth, length);
            flp.gravity = Gravity.LEFT | Gravity.TOP;
            // getleftRnadom returns a lane 0 to 3, so the tile's left edge is 0, 1, 2 or 3 tile
            // widths.
            flp.leftMargin = getleftRnadom() * default_tileWidth;
            flp.height = length;
            synchronized (tileviewList) {
                // top_position is where the tile would sit if the whole melody were stacked
                // without gaps. The first tile fills the bottom row, and each later one sits
                // directly on top of the one before. On a 1920 px screen with 480 px tiles, that
                // gives 1440, 960, 480, 0, -480 and so on.
                if (tileviewList.size() > 0) {
                    tempft_s.top_position = tileviewList
                            .get(tileviewList.size() - 1).top_position
                            - length;
                } else {
                    tempft_s.top_position = screen_height - default_tileHeight;
                }

                // The counter has already been moved on, so only the first four tiles are drawn at
                // their stacked place. Every later tile is parked just above the screen top, and
                // starTranslateAnim delays its fall by the difference.
                if (sounbackadd_c > 4) {
                    flp.topMargin = -flp.height;
                } else {
                    flp.topMargin = tempft_s.top_position;
                }
                tempft_s.setBackgroundResource(R.drawable.tileshapedefault);
                tileslayout.addView(tempft_s, flp);
                add_counter++;

                tileviewList.add(tempft_s);
            }
        }

    }

    int the_past_left = 0;

    /**
     * Draws a lane 0 to 3 and rotates it by one (0→1, 1→2, 2→3, 3→0). A rotation keeps every lane
     * equally likely. the_past_left ends up holding the returned lane.
     */
    private int getleftRnadom() {
        int lane = random.nextInt(4);
        if (lane != the_past_left) {
            the_past_left = lane;
        }
        switch (lane) {
            case 0:
                lane = 1;
                break;
            case 1:
                lane = 2;
                break;
            case 2:
                lane = 3;
                break;
            case 3:
                lane = 0;
                break;
            default:
                break;
        }
        the_past_left = lane;
        return lane;
    }

    int move_step_px = 2;

    /**
     * Returns the first tile whose margins, moved down by its fall, strictly contain the point,
     * so a touch exactly on an edge misses. Tiles already in a hold (is_longdrop != 0) are
     * skipped, which stops a second finger from triggering them again.
     */
    public MyFrameLayout get_pressedTile(float ex, float ey) {
        synchronized (tileviewList) {

            for (MyFrameLayout tempft_s : tileviewList) {
                if (tempft_s.is_longdrop == 0) {
                    // A view animation moves only the drawing, so the layout margins still hold
                    // the tile's starting place. The drawn offset is added from the running
                    // TranslateAnim's actualDy, or 0 before the fall starts.
                    float dy = tempft_s.getAnimation() != null ? ((TranslateAnim) tempft_s.getAnimation()).actualDy : 0;
                    if (((android.widget.FrameLayout.LayoutParams) tempft_s
                            .getLayoutParams()).leftMargin < ex
                            && ex < (((android.widget.FrameLayout.LayoutParams) tempft_s
                            .getLayoutParams()).leftMargin + tempft_s.getWidth())
                            && ((android.widget.FrameLayout.LayoutParams) tempft_s
                            .getLayoutParams()).topMargin + dy < ey
                            && ey < (((android.widget.FrameLayout.LayoutParams) tempft_s
                            .getLayoutParams()).topMargin + dy + tempft_s
                            .getHeight())) {
                        return tempft_s;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * Matches hold bars by lane only: the first bar whose horizontal span strictly contains ex is
     * returned, whatever ey is.
     */
    public FrameLayout get_LongToast(float ex, float ey) {
        synchronized (longtiletoastList) {
            for (FrameLayout tempft_s : longtiletoastList) {

                if (((android.widget.FrameLayout.LayoutParams) tempft_s
                        .getLayoutParams()).leftMargin < ex
                        && ex < (((android.widget.FrameLayout.LayoutParams) tempft_s
                        .getLayoutParams()).leftMargin + tempft_s
                        .getWidth())) {
                    return tempft_s;
                } else {
                    continue;
                }
            }
        }
        return null;
    }

    private void actionUP(float x, float y) {
        FrameLayout tempft_s = get_LongToast(x, y);
        if (tempft_s != null) {
            // Both operands are ints, so the division already rounds down and ceil has nothing to
            // round. A 700 px bar with 480 px tiles gives 1. A bar shorter than one tile gives 0,
            // which still scores 1.
            int bonus = (int) Math.ceil(tempft_s.getHeight() / default_tileHeight);
            score += (bonus == 0) ? 1 : bonus;

            changescore(score);
            tileslayout.removeView(tempft_s);
            ((MyFrameLayout) tempft_s.getTag()).longtoase = null;
            longtiletoastList.remove(tempft_s);
        }
    }

    private class tileslayoutOnTouchLisner implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Masked actions also report second and later fingers (POINTER_DOWN/UP), and
            // getActionIndex picks the finger that changed. Moves are ignored.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    actionDOWN(event.getX(event.getActionIndex()),
                            event.getY(event.getActionIndex()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    actionUP(event.getX(event.getActionIndex()),
                            event.getY(event.getActionIndex()));
                    break;
                default:
                    break;
            }

            // Returning true claims the gesture, so this listener also gets the later pointer and
            // up events.
            return true;
        }
    }

    /**
     * A hit on a tile marks it pressed and plays its notes: a short tile scores 1 now, and a long
     * tile gets a hold bar that scores when the finger lifts in actionUP. A touch on no tile ends
     * the game through showgameover.
     */
    private void actionDOWN(float x, float y) {
        MyFrameLayout tempft_s = get_pressedTile(x, y);
        // A tile already pressed takes no second tap.
        if (tempft_s != null && tempft_s.is_pressed == 1)
            return;
        if (tempft_s != null) {
            tempft_s.setBackgroundResource(R.drawable.tileshapedefaulttiped);
            tempft_s.is_pressed = 1;

            // 长块：按下后加一条跟随的长提示条
            if (tempft_s.getHeight() > default_tileHeight * 2 - 1) {

                tempft_s.longtoase = new FrameLayout(this);
                tempft_s.longtoase
                        .setBackgroundResource(R.drawable.tileshapelongtoast);
                tempft_s.is_longdrop = 1;
                // The tile's tag records its top margin when pressed. The bar's tag points back at
                // the tile, which lets actionUP find the tile from the bar.
                tempft_s.setTag(Integer
                        .valueOf(((android.widget.FrameLayout.LayoutParams) tempft_s
                                .getLayoutParams()).topMargin));
                tempft_s.longtoase.setTag(tempft_s);

                FrameLayout.LayoutParams flp = new android.widget.FrameLayout.LayoutParams(
                        default_tileWidth, 0);
                flp.gravity = Gravity.LEFT | Gravity.TOP;
                flp.leftMargin = ((android.widget.FrameLayout.LayoutParams) tempft_s
                        .getLayoutParams()).leftMargin;
                // The bar starts a screen-scaled distance above the finger, using integer
                // division: on a 1920 px screen 228240 / 1920 gives 118.
                flp.topMargin = (int) y - 228240 / screen_height;

                flp.height = 0;

                tileslayout.addView(tempft_s.longtoase, flp);
                longtiletoastList.add(tempft_s.longtoase);

            } else {
                score++;

                changescore(score);
            }
            soundtiles(tempft_s.soundlist);
        } else {
            showgameover(x, y);
        }
    }

    /**
     * Updates the score text and replays the shared scale-up animation.
     */
    private void changescore(int new_score) {
        score_view.setText(new_score + "");
        score_view.startAnimation(scale_note_Animation);
    }

    /**
     * A wrong tap stops the fall and marks the tap with a red bar in its lane. is_running stays
     * set, so back still opens the pause dialog.
     */
    private void showgameover(float x, float y) {
        pauseANIM();
        FrameLayout gameover = new FrameLayout(this);
        gameover.setBackgroundColor(Color.RED);
        FrameLayout.LayoutParams gameover_lp = new FrameLayout.LayoutParams(default_tileWidth, 1000);
        gameover_lp.gravity = Gravity.LEFT | Gravity.TOP;
        // Snaps the bar to the lane under the finger: with 270 px lanes, x = 300 gives (int)(300 /
        // 270) = 1, so the left edge is 270. The bar is 1000 px tall from the touch point down.
        gameover_lp.leftMargin = (int) (x / default_tileWidth) * default_tileWidth;
        gameover_lp.topMargin = (int) y;
        freamlayout.addView(gameover, gameover_lp);
    }

    /**
     * Stops every falling tile where it is drawn; resume() lets it go on from there.
     */
    private void pauseANIM() {
        synchronized (tileviewList) {
            for (MyFrameLayout tile : tileviewList) {
                if (tile.getAnimation() != null)
                    ((TranslateAnim) tile.getAnimation()).pause();
            }
        }
    }

    /**
     * Gives one tile its linear fall, ending once the tile's top reaches the screen bottom, then
     * removes the tile.
     */
    private void starTranslateAnim(MyFrameLayout tile,
                                   android.widget.FrameLayout.LayoutParams flp) {

        // A tile on screen falls from its top margin to the bottom edge. A parked tile (negative
        // margin) falls the screen height plus its own height, which also brings its top to the
        // bottom edge.
        int end_top = flp.topMargin >= 0 ? (screen_height - flp.topMargin)
                : (screen_height + Math.abs(flp.height));

        TranslateAnim fall = new TranslateAnim(0, 0, 0, end_top);
        // Milliseconds per pixel of fall: every tile falls at this one speed. A tile parked above
        // the screen waits while the others fall the distance from its stacked place down to its
        // parked place, so the tiles keep their spacing.
        float speed = (float) translatetime / screen_height;
        // On a 1920 px screen the speed is 1300 / 1920 ≈ 0.677 ms per px, so the bottom tile at
        // 1440 falls 480 px in 325 ms. A tile parked at -480 whose stacked place is -960 starts
        // 480 px × 0.677 ≈ 325 ms late, then falls 2400 px in 1625 ms. The first four tiles have
        // margin equal to top_position, so their offset is 0.
        fall.setDuration((long) (speed * end_top));
        fall.setStartOffset((long) (speed * (flp.topMargin - tile.top_position)));
        fall.setInterpolator(new LinearInterpolator());
        fall.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // The tile has fallen out of the screen.
            @Override
            public void onAnimationEnd(Animation arg0) {
                tileslayout.removeView(tile);
                // tileviewList is a synchronized list, so this single removal takes its lock.
                tileviewList.remove(tile);
            }
        });
        tile.setAnimation(fall);
    }

    /**
     * Hold bars now on screen: actionDOWN adds one for each pressed long tile, and actionUP
     * removes it when a finger lifts in its lane.
     */
    List<FrameLayout> longtiletoastList = new ArrayList<FrameLayout>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key acts, and only while no game-over screen is shown (show_over false).
        // If the game is running, it stops the falls and opens a dialog that cannot be cancelled
        // by back or an outside touch.
        if (!show_over && keyCode == KeyEvent.KEYCODE_BACK) {
            synchronized (piano_add_animation_list) {
                for (MyFrameLayout temp : piano_add_animation_list) {
                }
            }

            if (is_running) {
                is_running = false;
                pauseANIM();

                final Dialog alertDialogplus = new Dialog(
                        ActivityTilesAnimOffset.this, R.style.CustomDialogStyle);
                Window window = alertDialogplus.getWindow();
                window.setWindowAnimations(R.style.dialogWindowAnim);
                alertDialogplus.setCancelable(false);
                window.setContentView(R.layout.alter_diaglo_pause);
                alertDialogplus.setCanceledOnTouchOutside(false);

                LayoutInflater inflater = LayoutInflater
                        .from(ActivityTilesAnimOffset.this);
                inflater.inflate(R.layout.alter_diaglo_pause, null);

                Button resume = (Button) window.findViewById(R.id.resume);
                Button ref = (Button) window.findViewById(R.id.exit);

                resume.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both buttons zero the shared static counters, so the next screen built
                        // from this class starts the melody again from its first entry.
                        startadd_c = 0;
                        start_c = 0;
                        sounbackadd_c = 0;
                        sounback_c = 0;

                        if (is_running == false) {
                            alertDialogplus.dismiss();
                            is_running = true;
                            synchronized (piano_add_animation_list) {
                                for (MyFrameLayout temp : piano_add_animation_list) {
                                    temp.getAnimation().start();
                                }
                            }
                            // Each paused fall goes on from where pauseANIM stopped it.
                            synchronized (tileviewList) {
                                for (MyFrameLayout tile : tileviewList) {
                                    if (tile.getAnimation() != null)
                                        ((TranslateAnim) tile.getAnimation()).resume();
                                }
                            }
                        } else {
                            is_running = false;
                        }
                    }
                });

                ref.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startadd_c = 0;
                        start_c = 0;
                        sounbackadd_c = 0;
                        sounback_c = 0;

                        alertDialogplus.dismiss();
                        // Sends the result back on the intent this activity was started with,
                        // adding the song id and gread under result code 1.
                        Intent intent = getIntent();
                        intent.putExtra("id", id);
                        intent.putExtra("gread", gread);
                        setResult(1, intent);

                        for (int i = 0; i < recory_bitmap.size(); i++) {
                            if (recory_bitmap.get(i) != null
                                    && !recory_bitmap.get(i).isRecycled()) {
                                recory_bitmap.get(i).recycle();
                            }
                        }

                        tomer_drop_counter = 0l;
                        timer_period = 0l;
                        endtime = 0l;
                        timer_looper = false;
                        is_running = false;
                        is_begindrop = false;
                        is_backsounbegin = false;

                        // The lines below stop the loop flags, clear the bottom key backgrounds
                        // and remove every view before the activity closes.
                        GAME_THREAD = null;

                        for (int i = 0; i < recory_bitmap.size(); i++) {
                            if (recory_bitmap.get(i) != null
                                    && !recory_bitmap.get(i).isRecycled()) {
                                recory_bitmap.get(i).recycle();
                            }
                        }
                        for (int i = 0; i < bottom_key_list.size(); i++) {
                            bottom_key_list.get(i).setBackgroundResource(0);
                        }
                        freamlayout.removeAllViews();
                        onBackPressed();
                        finish();

                        Runtime r = Runtime.getRuntime();
                        r.gc();
                    }
                });

                alertDialogplus.show();
            }
        }
        return false;
    }

    /**
     * Copies region r of source into a new bitmap of r's size with the given config. The
     * destination rectangle matches r's size, so the pixels are copied without scaling. The source
     * is left as it is; the caller recycles it.
     */
    public static Bitmap cutBitmap(Bitmap source, Rect r, Bitmap.Config bitmapConfig) {
        int width = r.width();
        int height = r.height();
        Bitmap new_bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        Canvas canvas = new Canvas(new_bitmap);
        canvas.drawBitmap(source, r, new Rect(0, 0, width, height), null);
        return new_bitmap;
    }

    public void set_background(View view, Drawable drawable) {
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the older
        // setBackgroundDrawable.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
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
        // Leaving the screen acts as a back press, so a running game is paused and the pause
        // dialog is waiting on return. onKeyDown never reads the event, so null is accepted.
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 每个音符按其延时播放
    private void soundtiles(List<int[]> list) {
        // new Handler() binds to the calling thread's looper, which here is the UI thread that
        // delivered the touch. Note [0] picks the sound from MyiApplication.playbacks and is
        // played at full volume after [1] ms.
        for (int[] sound : list) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyiApplication.playbacks.get(sound[0]).play(1.0f);
                    }
                }, sound[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drifts the background circles while timer_looper is set. While the game is paused
     * (is_running false) it loops without sleeping or doing anything else.
     */
    private class GameThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (timer_looper) {
                if (is_running == false) {
                    continue;
                }

                endtime = System.nanoTime();
                // Counts whole 2-second intervals since begintime. The circles take one step only
                // when that count grows, so they move at most once per interval: 5 s elapsed gives
                // 2, and nothing moves again until 6 s.
                long off_time = (endtime - begintime) / circularInterval;
                if (off_time > Circulartimer_period) {
                    Circulartimer_period = off_time;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (FrameLayout temp : circularList) {
                                random.nextInt(100);

                                android.widget.FrameLayout.LayoutParams imameview_parm = (android.widget.FrameLayout.LayoutParams) temp
                                        .getLayoutParams();
                                // Layout changes must run on the UI thread, hence runOnUiThread.
                                // Each circle moves up by circular_movestep. Once it is wholly
                                // above the top edge, it jumps to a random top between half a
                                // screen and one and a half screens down, at a random left, and
                                // drifts up again.
                                imameview_parm.topMargin -= circular_movestep;

                                if (imameview_parm.topMargin < -temp.getHeight()) {
                                    imameview_parm.topMargin = screen_height / 2
                                            + random.nextInt(screen_height);
                                    imameview_parm.leftMargin = random
                                            .nextInt(screen_width);
                                }

                                circularlayout.updateViewLayout(temp,
                                        imameview_parm);
                            }
                        }
                    });

                }
            }
        }
    }

    private int bpm;
}
