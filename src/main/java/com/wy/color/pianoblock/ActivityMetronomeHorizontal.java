/*
 * Runs a full-screen metronome where the user sets a tempo with a knob or plus and minus buttons,
 * a beat count and a subdivision with two number pickers, and a rhythm pattern from a grid of
 * fifteen cells. Tempo edits change selectedBpm, and only a released touch copies it into bpm and
 * beatIntervalMs, which the timer reads. Play posts beatRunnable on a main-thread Handler; each
 * run reposts itself one interval later and queues light and dim messages for the current beat's
 * steps. The handler turns those messages into color changes on beatViews and sound playback.
 * onCreate builds the pickers and beat bars, onResume rebuilds the pattern grid, and the chosen
 * values are stored in shared preferences.
 */
package com.wy.color.pianoblock;

import android.support.v4.content.ContextCompat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.framework.app.piano.DisplayUtil;

import app.util.PianoController;

import com.wy.color.pianoblock.util.MyNumberPicker;

import it.beppi.knoblibrary.Knob;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityMetronomeHorizontal extends Activity {
    /**
     * One of 1, 2, 4 or 8 as picked from rightSubdivisionItems, restored from and saved under
     * "jiepai_n_right".
     */
    public int rightSubdivision = 1;
    /**
     * Number of beat bars, 1 to 16 from the picker; sets how many views rebuildBeatViews makes and
     * the point where currentBeat wraps back to 0.
     */
    public int beatCount = 4;
    /**
     * Pattern cells keyed by grid position 0 to 14, refilled by each onResume so the click
     * handlers recolor the newest cells.
     */
    public HashMap<Integer, LinearLayout> linearLayoutHashMap = new HashMap<>();
    /**
     * Each pattern fills one beat: a 1 is a step that flashes and sounds, a 0 a silent step, and
     * lengths of 1 to 4 split a beat into up to four equal parts.
     */
    public int[] pattern1 = {1};
    public int[] pattern2 = {1, 1};
    public int[] pattern3 = {0, 1};
    public int[] pattern4 = {1, 1, 1};
    public int[] pattern5 = {0, 1, 1};
    public int[] pattern6 = {1, 0, 1};
    public int[] pattern7 = {1, 1, 0};
    public int[] pattern8 = {0, 1, 0};
    public int[] pattern9 = {1, 1, 1, 1};
    public int[] pattern10 = {0, 1, 0, 1};
    public int[] pattern11 = {1, 1, 1, 0};
    public int[] pattern12 = {1, 0, 1, 1};
    public int[] pattern13 = {1, 0, 0, 1};
    public int[] pattern14 = {1, 1, 0, 1};
    public int[] pattern15 = {0, 1, 1, 0};
    /**
     * Filled in onCreate in the order pattern1 to pattern15, so index n holds pattern n+1 and
     * selectedPattern indexes this list.
     */
    public List<int[]> patterns=new ArrayList<>();
    /**
     * Tempo shown on screen and changed by the knob and buttons, both of which keep it at 30 or
     * above.
     */
    public int selectedBpm = 60;
    /**
     * Tempo the timer uses, copied from selectedBpm only when a touch ends.
     */
    public int bpm = 60;
    /**
     * 1 while the metronome runs, 0 when stopped; beatRunnable checks it before every beat.
     */
    public int playing = 0;
    public ImageView play;
    /**
     * Index of the next beat to play, kept within 0 to beatCount-1 by the wrap in beatRunnable.
     */
    public int currentBeat = 0;
    public String[] rightSubdivisionItems = {"1", "2","4","8"};
    /**
     * Index into patterns, loaded from "qiefen_n" in onResume and read by beatRunnable on each
     * beat.
     */
    public int selectedPattern = 0;
    /**
     * Integer division: 60 / 60 * 1000 gives 1000 ms here, but any starting bpm above 60 would
     * give 0.
     */
    public int beatIntervalMs = 60 / bpm * 1000;

    public ActivityMetronomeHorizontal() {
        // Created and left unused
        new Handler();
    }

    /**
     * Called in onCreate before setContentView; hides the status and navigation bars, and the
     * sticky immersive flag hides them again after a swipe shows them.
     */
    public void setFullScreen(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(option);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    /**
     * Bar of each beat in beat order, so a message's what value, the beat index, picks the bar to
     * recolor.
     */
    public List<TextView> beatViews=new ArrayList<>();
    public int screenWidth;
    /**
     * Clears the beats container and makes one bar per beat, each wrapped in a weight-1
     * RelativeLayout so the wrappers share the row equally; beatViews is cleared too so its
     * indexes match the new bars.
     */
    public final void rebuildBeatViews() {
        LinearLayout beats = (LinearLayout) findViewById(R.id.beats);
        beats.removeAllViews();
        beatViews.clear();
        for (int i = 0; i < beatCount; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setGravity(Gravity.CENTER);
            relativeLayout.setBackgroundResource(R.drawable.ic_black);
            TextView beatView = new TextView(this);
            beatView.setBackgroundColor(Color.parseColor("#6f063f"));
            beatViews.add(beatView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(beatWidth(beatCount), ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.addView(beatView,layoutParams);
            beats.addView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Half of an equal share of the screen width: with 1080 px and 4 beats, 1080 / 4 / 2 = 135 px.
     * screenWidth must be set first, as onCreate does before the first rebuild.
     */
    public final int beatWidth(int n) {
        return screenWidth / n / 2;
    }

    /**
     * Finds the picker position whose label equals n, so 4 gives 2 and 8 gives 3; a value not in
     * the list, such as 3, falls back to 0.
     */
    public final int indexOfSubdivision(int n) {
        for (int i = 0; i < rightSubdivisionItems.length; ++i)
            if (rightSubdivisionItems[i].equals(n + ""))
                return i;

        return 0;
    }
    /**
     * Knob position from the previous callback, used by onState to work out how far the knob
     * moved.
     */
    public int lastKnobState=0;

    /**
     * Applies the tempo on every touch release anywhere on screen, so turning the knob or tapping
     * the buttons only changes the timer once the finger lifts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            Log.d("TAG", "run: =======ACTION_UP=");
            if (bpm > 20) {
                bpm = selectedBpm;
                // Float division keeps fractional tempos: 120 bpm gives 500 ms and 90 bpm gives
                // 666.67, cut to 666 ms.
                beatIntervalMs = (int) (60.f / bpm * 1000);
                Log.d("TAG", "run: =======beatIntervalMs=" + beatIntervalMs);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Reaches NumberPicker's private "mSelectionDivider" field by reflection and replaces it with
     * a drawable in the highlight color; if no field has that name nothing changes, and a failure
     * to set it is only printed.
     */
    public final void tintDivider(NumberPicker picker){
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(ContextCompat.getColor(this, R.color.kamo_up_dialog_highlight)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.metronome_horizontal);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        patterns.add(pattern1);
        patterns.add(pattern2);
        patterns.add(pattern3);
        patterns.add(pattern4);
        patterns.add(pattern5);
        patterns.add(pattern6);
        patterns.add(pattern7);
        patterns.add(pattern8);
        patterns.add(pattern9);
        patterns.add(pattern10);
        patterns.add(pattern11);
        patterns.add(pattern12);
        patterns.add(pattern13);
        patterns.add(pattern14);
        patterns.add(pattern15);
        Knob knob=(Knob)findViewById(R.id.knob);
        play=(ImageView) findViewById(R.id.buttonjieqipaiplay);
        final TextView bpmText=(TextView)findViewById(R.id.textViewbpmhorizontal);
        final TextView btExcessive=(TextView)findViewById(R.id.jiepai_jia);
        final TextView btDecrease=(TextView)findViewById(R.id.jiepai_jian);
        // Starts the knob at 0 to match lastKnobState, so the first move is measured from position
        // 0.
        knob.setState(0);
        knob.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int i) {
                Log.d("TAG", "onState: "+ i);
                // Moving from state 3 to 5 gives offset 2 and adds 2 to selectedBpm; from 5 to 3
                // it subtracts 2.
                int offset=i-lastKnobState;
                // A step of +/-29 means the knob wrapped around between its ends
                if((offset>0&&offset!=29)|| offset==-29)
                selectedBpm+=offset==-29?1:offset;
                else if((offset<0&&offset!=-29)||offset==29)
                    selectedBpm+=offset==29?-1:offset;
                if(selectedBpm<30)
                    selectedBpm=30;
                bpmText.setText(selectedBpm+"");
                lastKnobState=i;

            }
        });
        // Runs on the main thread, so the queued light and dim messages can recolor views and play
        // sounds directly.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what is the beat index, arg1 is 1 to light and 0 to dim, and arg2 picks a
                // sound.
                TextView sourceLabel=beatViews.get(msg.what);
                Log.d("TAG", "handleMessage: msg.arg2===="+msg.arg2);
                // 10 marks the first step of beat 0 and 11 every other sounding step; dim messages
                // leave arg2 at 0, so they play no sound.
                if(msg.arg2== 10){
                    MyiApplication.playbacks.get(10).play(1.0F);
                }else if(msg.arg2==11){
                    MyiApplication.playbacks.get(11).play(1.0F);
                }
                if(msg.arg1==0){
                    sourceLabel.setBackgroundColor(Color.parseColor("#6f063f"));
                }else {
                    sourceLabel.setBackgroundColor(Color.parseColor("#fbf81b"));
                }
            }
        };
        // One run plays one beat; the loop continues only while playing is 1, and it stops as soon
        // as a run sees 0 and does not repost.
        beatRunnable = new Runnable() {
            @Override
            public void run() {
                if(currentBeat<beatCount&&playing==1){
                    // Reposting before the steps are queued keeps beats one beatIntervalMs apart;
                    // beatIntervalMs is read each run, so a tempo change applies from the next
                    // beat.
                    handler.postDelayed(this, beatIntervalMs);
                    // One beat holds the whole pattern: its steps split the beat evenly.
                    int step = beatIntervalMs / patterns.get(selectedPattern).length;
                    for(int i = 0; i< patterns.get(selectedPattern).length; i++){

                        if(patterns.get(selectedPattern)[i]==1){
                            Message beatMessage =new Message();
                            beatMessage.what=currentBeat;
                            beatMessage.arg1=1;
                            if(currentBeat==0&&i==0){
                                beatMessage.arg2=10;
                            }else{
                                beatMessage.arg2=11;
                            }
                            // Each 1 in the pattern lights the beat at step * i and dims it 50 ms
                            // later. With 1000 ms beats and {1,0,1,1}, it lights at 0, 500 and
                            // 750 ms and dims at 50, 550 and 800 ms.
                            handler.sendMessageDelayed(beatMessage,(step*i));
                            Message beatMessage2 =new Message();
                            beatMessage2.what=currentBeat;
                            beatMessage2.arg1=0;
                            handler.sendMessageDelayed(beatMessage2,(step*i+50));
                        }
                    }
                    // With 4 beats the index runs 0, 1, 2, 3 and then returns to 0 for the next
                    // bar.
                    currentBeat++;
                    if (beatCount == currentBeat) {
                        currentBeat = 0;
                    }

                }
            }
        };
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting sets playing before posting, since beatRunnable refuses to run while
                // playing is 0.
                if(playing==0){
                    Log.d("TAG", "onClick: beatIntervalMs===="+beatIntervalMs);
                    playing=1;
                    // The first tick comes one full beat interval after pressing play, not at
                    // once. A loop still queued from before a stop is dropped, so only one runs.
                    handler.removeCallbacks(beatRunnable);
                    handler.postDelayed(beatRunnable, beatIntervalMs);
                    play.setImageResource(R.drawable.ic_stop_black_24dp);
                }else {
                    // Stopping only clears the flag: the pending run sees it and ends the loop,
                    // while messages already queued for the current beat still light and sound.
                    playing=0;
                    play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }
            }
        });
        btExcessive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Plus has no upper limit; only the lower bound of 30 is kept, here by the check
                // in the minus button.
                selectedBpm++;
                bpmText.setText(selectedBpm+"");
            }
        });
        btDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedBpm>30) {
                    selectedBpm--;
                    bpmText.setText(selectedBpm+"");
                }
            }
        });
        // Picker positions 0 to 3 show the labels 1, 2, 4 and 8 from rightSubdivisionItems.
        MyNumberPicker subdivisionPicker = (MyNumberPicker)findViewById(R.id.jiepai_np_right);
        subdivisionPicker.setMinValue(0);
        subdivisionPicker.setMaxValue(3);
        subdivisionPicker.setDisplayedValues(rightSubdivisionItems);
        subdivisionPicker.setValue(0);
        subdivisionPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tintDivider(subdivisionPicker);
        subdivisionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int old, int i) {

                // A new subdivision stops playback and saves the value at once with commit.
                rightSubdivision = Integer.parseInt(rightSubdivisionItems[i]);
                playing=0;
                play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                SharedPreferences.Editor ed = MyiApplication.getDrawEditor(ActivityMetronomeHorizontal.this);
                ed.putInt("jiepai_n_right", rightSubdivision);
                ed.commit();
            }
        });
        // Beat counts of 1 to 16 are offered, starting at 4 until the saved value is restored.
        MyNumberPicker beatCountPicker = (MyNumberPicker)findViewById(R.id.jiepai_np);
        beatCountPicker.setMaxValue(16);
        beatCountPicker.setMinValue(1);
        beatCountPicker.setValue(4);
        beatCountPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tintDivider(beatCountPicker);

        beatCountPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int old, int i) {

                // Changing the beat count stops playback, drops the beats already queued, starts
                // the bar again from its first beat and rebuilds one bar per beat before saving.
                beatCount = i;
                playing=0;
                handler.removeCallbacksAndMessages(null);
                currentBeat = 0;
                play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                refreshBeats(ActivityMetronomeHorizontal.this);
                SharedPreferences.Editor ed = MyiApplication.getDrawEditor(ActivityMetronomeHorizontal.this);
                ed.putInt("jiepai_n", beatCount);
                ed.commit();
            }
        });
        // Saved values are read after the listeners are set; NumberPicker.setValue does not call
        // the change listener, so restoring them neither stops playback nor saves again.
        rightSubdivision = MyiApplication.getDrawPreferences(this).getInt("jiepai_n_right",
                1);
        beatCount = MyiApplication.getDrawPreferences(this).getInt("jiepai_n", 4);
        subdivisionPicker.setValue(this.indexOfSubdivision(rightSubdivision));
        beatCountPicker.setValue(beatCount);

        // Built only after beatCount is restored and screenWidth is measured, so the bars match
        // the saved count and width.
        rebuildBeatViews();
        // These values are read but not used here
        boolean comment = MyiApplication.preferences.getBoolean("comment", false);
        boolean comment_donot = MyiApplication.preferences.getBoolean("commented", false);
        MyiApplication.preferences.getInt("home_c", 0);
        if ((!comment) && (!comment_donot)) {
            int speed = MyiApplication.initialSpeed;
        }
        boolean permission = MyiApplication.getDrawPreferences(this).getBoolean("userpermission", false);
        if(permission) {
            boolean shown = MyiApplication.tutorialShown;
        }

    }

    /**
     * Static helper the beat count listener uses to rebuild the bars of the given activity.
     */
    public static void refreshBeats(ActivityMetronomeHorizontal self) {
        self.rebuildBeatViews();
    }

    /**
     * Clearing playing ends the beat loop at its next run; the stop icon is reset to play.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(playing==1){
            playing=0;
            play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
    }

    /**
     * Leaving the screen stops the loop the same way as the stop button, so a return to the screen
     * starts idle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(playing==1){
            playing=0;
            play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
    }
    /**
     * Created in onCreate and posted by the play button; the same instance is removed and reposted
     * so only one loop runs.
     */
    public Runnable beatRunnable;
    /** The pattern grid built by the last onResume, replaced by the next one. */
    public LinearLayout patternGrid;

    /**
     * Rebuilds the pattern grid on every resume and marks the saved pattern, so returning to the
     * screen shows the current choice.
     */
    @Override
    public void onResume() {
        super.onResume();
        PianoController pianoController=new PianoController(this);
        pianoController.release();
        final RelativeLayout content = (RelativeLayout) findViewById(R.id.relativeHorizontal);
        LinearLayout linearlayout = new LinearLayout(this);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);// 控件的宽，高
        linearlayout.setBackgroundResource(R.drawable.ic_input_feedback_white);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM );
        // The grid from the previous resume is taken out first so grids don't pile up at the
        // bottom of the screen.
        content.removeView(patternGrid);
        patternGrid = linearlayout;
        content.addView(linearlayout, linearParams);


        // Each of the three rows gets a third of the screen height left after 146 dp.
        int height=(MyiApplication.screenHeight -
                DisplayUtil.dpToPx( this,146.0F))/3;
        int padding=DisplayUtil.dpToPx(this,2.0F);
        int fantPadding=DisplayUtil.dpToPx(this,20.0F);
        // Sized for five cells of up to four icons: with a 1080 px screen height and 6 px padding,
        // (1080 - 60 - 100) / 5 / 4 = 46 px per icon.
        int width=(MyiApplication.screenHeight -10*padding-100)/5/4;
        // The stored index selects one of the 15 entries of patterns, so it must stay within
        // 0..14 for the grid and the beat loop.
        selectedPattern=MyiApplication.getDrawPreferences(this).getInt("qiefen_n",0);

        int i=0;
        // Three rows of five cells give exactly the 15 patterns, so patterns.get(i) below covers
        // indices 0..14.
        for(int j = 0; j < 3; j++){

            LinearLayout ll_content = new LinearLayout(this);

            ll_content.setOrientation(LinearLayout.HORIZONTAL);
            linearlayout.addView(ll_content,new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            for(int k = 0; k < 5; k++){
                final LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setWeightSum(1.0f);
                linearLayout.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                params.weight=1.0f;
                params.setMargins(padding,padding,padding,padding);
                linearLayout.setLayoutParams(params);
                // The map gets each cell under its pattern index, replacing the cell from any
                // earlier resume.
                linearLayoutHashMap.put(i, linearLayout);
                if(i==selectedPattern){
                    linearLayout.setBackgroundResource(R.drawable.ic_framebackgroundschecked);
                }else {
                    linearLayout.setBackgroundResource(R.drawable.ic_framebackgrounds);
                }
                linearLayout.setPadding(10,0,10,0);
                final int index=i;
                final int[] pattern = patterns.get(i);

                for (int l = 0; l < pattern.length; l++) {
                    ImageView imageView=new ImageView(this);
                    // Every icon in a cell gets a listener, so tapping any step of a pattern
                    // selects that whole pattern.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The running loop reads selectedPattern on its next beat, so the new
                            // pattern plays without restarting; all cells are reset before the
                            // chosen one is marked, and the choice is saved.
                            selectedPattern=index;
                            for (int pl = 0; pl < linearLayoutHashMap.size(); pl++) {
                                linearLayoutHashMap.get(pl).setBackgroundResource(R.drawable.ic_framebackgrounds);
                            }
                            linearLayoutHashMap.get(index).setBackgroundResource(R.drawable.ic_framebackgroundschecked);
                            SharedPreferences.Editor ed = MyiApplication.getDrawEditor(ActivityMetronomeHorizontal.this);
                            ed.putInt("qiefen_n", selectedPattern);
                            ed.commit();
                        }
                    });
                    if(pattern[l]==0){
                        imageView.setBackgroundResource(R.drawable.ic_resource_no);
                    }else if(pattern[l]==1){
                        imageView.setBackgroundResource(R.drawable.ic_resource_data);
                    }
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, width);
                    p.setMargins(0,fantPadding,0,fantPadding);
                    linearLayout.addView(imageView,p);
                }


                ll_content.addView(linearLayout);
                i++;
            }
        }


    }

}
