/*
 * Shows the practice screen, which hosts the song list fragment in a row layout when the display
 * is wider than tall and a column layout otherwise. loadLayout is the single path for setting up
 * the screen. It sets the content view, wires the buttons, reads the speed settings and puts a
 * fresh song list fragment into the content area. onCreate calls it with the layout that fits the
 * real display size, and onConfigurationChanged calls it again on rotation. onResume and
 * onWindowFocusChanged keep the window full screen with the system bars hidden.
 */
package com.wy.color.pianoblock.study;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.piano.LayoutBounds;

import app.util.PianoController;

import app.ui.songlist.PganqiaListFragment;

import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.R;

public class ActivityPractice extends FragmentActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation keeps the current layout and its listeners.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadLayout(R.layout.activity_practice_row);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadLayout(R.layout.activity_practice_column);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getRealMetrics includes the area under the system bars, so the choice follows the
        // physical screen; a square display gets the column layout.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        if (metrics.widthPixels > metrics.heightPixels) {
            loadLayout(R.layout.activity_practice_row);
        } else {
            loadLayout(R.layout.activity_practice_column);
        }

        if (MyiApplication.getDrawPreferences(this).getBoolean("userpermission", false)) {
            boolean tutorialShown = MyiApplication.tutorialShown;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        (new PianoController(this)).release();
        // Immersive full-screen mode
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * Immersive flags are applied again each time focus returns, so the bars stay hidden after
     * dialogs or switching apps.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Each call replaces the whole view tree, so listeners must be attached again every time; this
     * is why both buttons are wired here and not once in onCreate.
     */
    public final void loadLayout(int layout) {
        this.setContentView(layout);
        TextView btnSongList = (TextView)this.findViewById(R.id.tv_songlist);
        TextView btnImportedSongList = (TextView)this.findViewById(R.id.tv_import);
        btnImportedSongList.setVisibility(View.GONE);
        // Relies on MyiApplication.preferences having been set by the application's onCreate. The
        // defaults are 2000000 for game speed and 1 for the speed step.
        LayoutBounds.gameSpeed = MyiApplication.preferences.getInt("change_speed_game", 2000000);
        MyiApplication.changeSpeed = MyiApplication.preferences.getInt("change_speed_int", 1);
        // Tapping the song list marks it as the selected button and swaps in a new list fragment,
        // which drops the state of the one shown before.
        btnSongList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnImportedSongList.setBackgroundResource(R.drawable.songlist_stroke);
                btnSongList.setBackgroundResource(R.drawable.songlist_gradient);
                PganqiaListFragment fragment = new PganqiaListFragment();
                FragmentTransaction transaction = ActivityPractice.this.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_content, fragment);
                transaction.commit();
            }
        });
        btnImportedSongList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The list is shown at once on every layout load, including after rotation, with a fresh
        // fragment each time.
        PganqiaListFragment fragment = new PganqiaListFragment();
        FragmentTransaction transaction = ActivityPractice.this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content, fragment);
        transaction.commit();
    }
}
