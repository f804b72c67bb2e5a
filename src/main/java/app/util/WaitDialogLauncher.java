/*
 * Shows the mode-selection dialog for a song and, from its play button, starts
 * SheetMusicWaitActivity with that song. openSong reads the song bytes, resets LayoutBounds and
 * MyiApplication.sceneIndex, shows the dialog, and loads the keyboard-hint, wait and hand-type
 * settings from preferences into MyiApplication. The two mode labels act as a pair:
 * HandToggleListener marks one with a check drawable through toggleHandIcon and stores the
 * matching wait flag, while the checkbox flips showKeyHints; each change is committed at once.
 * openSong sets the activity field that toggleHandIcon uses, so toggleHandIcon needs a prior
 * openSong.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.piano.LayoutBounds;
import app.piano.ui.ErrorReporter;
import app.piano.ui.MidiFileLoader;

import com.cyvotro.SheetMusicWaitActivity;
import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.R;

public class WaitDialogLauncher {
    public Activity activity;

    // 打开等待键盘弹出框
    public void openSong(Activity act, MidiFileLoader songFile , String title, String bottom_title){

        activity = act;
        byte[] filedata = songFile.readBytes(activity);
        // If there is no data, or only 6 bytes or fewer, no dialog opens and an error is reported
        // instead.
        if (filedata != null && filedata.length > 6) {
            // Reset the layout bounds
            LayoutBounds.minTop = 200;
            LayoutBounds.minRight = 200;
            LayoutBounds.maxTop = 0;
            LayoutBounds.maxRight = 0;
            LayoutBounds.minLeft = Integer.MAX_VALUE;
            LayoutBounds.maxLeft = 0;
            LayoutBounds.minTop = Integer.MAX_VALUE;
            LayoutBounds.maxTop = 0;
            LayoutBounds.minRight = Integer.MAX_VALUE;
            LayoutBounds.maxRight = 0;
            MyiApplication.sceneIndex = 0;
            // Final so that the play button listener can dismiss it.
            final Dialog dialog = new Dialog(activity);
            View contentView = LayoutInflater.from(activity).inflate(R.layout.mode_select, null);
            dialog.setContentView(contentView);

            // 弹出模式选择框
            dialog.show();

            TextView music = (TextView) contentView.findViewById(R.id.music);
            TextView listenmusic = (TextView) contentView.findViewById(R.id.listenmusic);
            CheckBox alterkeyboard = (CheckBox) contentView.findViewById(R.id.alterkeyboard);
            Button playgamebutton = (Button)contentView.findViewById(R.id.playgamebutton);
            listenmusic.setOnClickListener(new HandToggleListener());
            music.setOnClickListener(new HandToggleListener());

            // Defaults when nothing is saved: hints on, wait on, hand type two.
            MyiApplication.showKeyHints = MyiApplication.preferences.getBoolean("alterkeyboard",true);
            MyiApplication.waitForKeys = MyiApplication.preferences.getBoolean("wait", true);
            MyiApplication.handType = MyiApplication.preferences.getString("hand_type", "two");

            //判断演奏模式
            if (MyiApplication.waitForKeys) {
                // With wait on, the music label gets the check, otherwise listenmusic. On a fresh
                // dialog both tags are null, so the first argument is marked and the second
                // cleared.
                toggleHandIcon(music, listenmusic);
            } else {
                toggleHandIcon(listenmusic, music);
            }

            if (MyiApplication.showKeyHints){
                alterkeyboard.setChecked(true);
            }

            alterkeyboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyiApplication.showKeyHints = !MyiApplication.showKeyHints; // 取反当前值

                    // 将新值保存到SharedPreferences
                    MyiApplication.editor.putBoolean("alterkeyboard", MyiApplication.showKeyHints);
                    // Saved under alterkeyboard, the key read when the dialog opens.
                    MyiApplication.editor.commit();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing restores fullscreen settings on the host activity. The
                    // FLAG_FULLSCREEN window flag is applied only below Jelly Bean, while the
                    // system UI flags hide the status and navigation bars in sticky immersive
                    // mode.
                    MyiApplication.txtTitle = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
            // 从弹窗进入midi界面
            playgamebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first runs the dismiss listener before the new activity starts.
                    dialog.dismiss();
                    MyiApplication.isRunning = false;
                    // Explicit target class, with ACTION_VIEW and the song URI as data.
                    Intent intent = new Intent(Intent.ACTION_VIEW, songFile.getUri(),
                            activity, SheetMusicWaitActivity.class); // 跳转到wait内的activity
                    intent.putExtra("MidiTitleID", songFile.toString());
                    // The first case needs both substrings; the second needs any one of three. If
                    // both tests pass, the second wins and rightorleft ends as 2. If neither
                    // passes, no onlyone or rightorleft extra is added.
                    if (bottom_title.contains("拜厄左手练习") && bottom_title.contains("四四拍")) {
                        intent.putExtra("onlyone", true);
                        intent.putExtra("rightorleft", 1); // 左手
                    }
                    if (bottom_title.contains("拜厄双手练习") || bottom_title.contains("学生双手") || bottom_title.contains("五九九")) {
                        intent.putExtra("onlyone", true);
                        intent.putExtra("rightorleft", 2); // 双手
                    }
                    // Carries the title argument; the song list passes its asset-relative song
                    // path here.
                    intent.putExtra("path", title);
                    activity.startActivity(intent);
                }
            });
        } else {
            ErrorReporter.report("Error: Unable to open song: " + songFile.toString(), activity);
        }
    }

    /**
     * A null view tag means unmarked. Marking shows the check drawable on the right and clears the
     * other view's tag and drawable; calling again on a marked view only unmarks it and leaves the
     * other as it is.
     */
    public final void toggleHandIcon(View selectedView, TextView unselectedView) {
        if (selectedView.getTag() == null) {
            selectedView.setTag(1);
            Drawable gou;
            // The two-argument getDrawable exists from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                gou = activity.getResources().getDrawable(R.drawable.gou, null);
            } else {
                gou = activity.getResources().getDrawable(R.drawable.gou);
            }
            // setCompoundDrawables draws each drawable at its own bounds, so they must be set
            // first, here to 30 by 31 pixels.
            gou.setBounds(0, 0, 30, 31);
            ((TextView) selectedView).setCompoundDrawables(null, null, gou, null); // 显示勾
            unselectedView.setTag(null);
            unselectedView.setCompoundDrawables(null, null, null, null);
        } else {
            selectedView.setTag(null);
            ((TextView) selectedView).setCompoundDrawables(null, null, null, null);
        }
    }
    /**
     * Forwards to toggleHandIcon on the given launcher.
     */
    public static void selectHand(WaitDialogLauncher launcher, View selectedView, TextView unselectedView) {
        launcher.toggleHandIcon(selectedView, unselectedView);
    }
    public class HandToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Both labels must share this parent so that the other one can be found by id.
            View parent = (View) view.getParent();
            TextView unselectedView;
            switch (view.getId()) {
                case R.id.listenmusic:
                    unselectedView = (TextView) parent.findViewById(R.id.music);
                    WaitDialogLauncher.selectHand(WaitDialogLauncher.this, view, unselectedView);
                    // listenmusic turns wait off and music turns it on; the value is committed
                    // under the wait key that openSong reads.
                    MyiApplication.waitForKeys = false;
                    MyiApplication.editor.putBoolean("wait", MyiApplication.waitForKeys);
                    MyiApplication.editor.commit();
                    return;
                case R.id.music:
                    unselectedView = (TextView) parent.findViewById(R.id.listenmusic);
                    WaitDialogLauncher.selectHand(WaitDialogLauncher.this, view, unselectedView);
                    MyiApplication.waitForKeys = true;
                    MyiApplication.editor.putBoolean("wait", MyiApplication.waitForKeys);
                    MyiApplication.editor.commit();
                    return;
                default:
                    return;
            }
        }
    }
}
