/*
 * Builds a home screen of four cards in code, each opening another activity, and gates first use
 * behind a consent dialog whose answer is kept as the "userpermission" flag in the draw
 * preferences. onCreate counts the visit, sizes every card from the screen height, wires the card
 * clicks and the more-button popup, then shows the consent dialog if the flag is still false.
 * onResume re-applies immersive full-screen flags after a short delay and logs an event once
 * consent exists. The flag can be set by the dialog's agree button or by a permission result with
 * request code 1024, while disagree finishes the activity.
 */
package com.wy.color.pianoblock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.framework.app.piano.DisplayUtil;
import app.util.AbstractSongComponent;
import app.util.StatusBarUtil;

import com.wy.color.pianoblock.simulate.ActivitySimulatePiano2;
import com.wy.color.pianoblock.simulate.ActivitySimulatePianoGuideDrag;
import com.wy.color.pianoblock.study.ActivityPractice;

/**
 * All shared state this screen reads or writes lives in static fields of MyiApplication, such as
 * preferences, editor, selectedIndex, statusBarHeight and screenHeight.
 */
public class ActivityEduSoftMain extends AbstractSongComponent {

    /**
     * Null until onCreate finds it in the inflated layout.
     */
    public RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stored in a static field, so it is measured again on every onCreate.
        MyiApplication.statusBarHeight = new StatusBarUtil().getStatusBarHeight(this);
        recordHomeVisit();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        // Card sizes come only from the screen height: seven rows, with a large card spanning five
        // rows at a width of three quarters of its height. With a height of 1080 px: row 154, card
        // height 770, card width 3 * 770 / 4 = 577 after integer truncation.
        int cardRowHeight = height / 7;
        int largeCardHeight = 5 * cardRowHeight;
        int largeCardWidth = 3 * largeCardHeight / 4;

        setContentView(R.layout.edusoft_main);

        rootLayout = (RelativeLayout) findViewById(R.id.edusoftMainRoot);
        ImageView backgroundImage = (ImageView) findViewById(R.id.edusoftMainBackground);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.edusoftMainHeader);
        RelativeLayout mainContent = (RelativeLayout) findViewById(R.id.edusoftMainContent);

        ImageView practiceIcon = new ImageView(this);
        practiceIcon.setImageResource(R.drawable.edusoftlx);
        practiceIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout practiceCard = new RelativeLayout(this);
        practiceCard.setBackgroundResource(R.drawable.edusoftcardbg);
        practiceCard.addView(practiceIcon);

        TextView practiceLabel = new TextView(this);
        practiceLabel.setText("\u6b23\u8d4f\u4e0e\u5f39\u594f");
        practiceLabel.setTextColor(Color.argb(120, 255, 255, 255));
        practiceLabel.setTextSize(20.0f);
        practiceLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The label band spans the full card width and a quarter of its height, for example 577 x
        // 192, and the label's gravity puts the text at the top centre of that band.
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(largeCardWidth, largeCardHeight / 4);
        labelParams.addRule(RelativeLayout.ALIGN_TOP);
        practiceCard.addView(practiceLabel, labelParams);

        RelativeLayout.LayoutParams practiceParams = new RelativeLayout.LayoutParams(largeCardWidth, largeCardHeight);
        // Puts the practice card left of the centred simulate card with a 20 px gap. With a width
        // of 2340 px the simulate card starts at 881, so this card starts at 881 - 577 - 20 = 284
        // and ends at 861.
        practiceParams.leftMargin = ((dm.widthPixels - largeCardWidth) / 2) - largeCardWidth - 20;
        practiceParams.topMargin = cardRowHeight;
        mainContent.addView(practiceCard, practiceParams);

        ImageView simulateIcon = new ImageView(this);
        simulateIcon.setImageResource(R.drawable.edusoftmn);
        simulateIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout simulateCard = new RelativeLayout(this);
        simulateCard.setBackgroundResource(R.drawable.edusoftcardbg);
        simulateCard.addView(simulateIcon);

        TextView simulateLabel = new TextView(this);
        simulateLabel.setText("\u6a21\u62df\u94a2\u7434");
        simulateLabel.setTextColor(Color.argb(120, 255, 255, 255));
        simulateLabel.setTextSize(20.0f);
        simulateLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams labelParams2 = new RelativeLayout.LayoutParams(largeCardWidth, largeCardHeight / 4);
        labelParams2.addRule(RelativeLayout.ALIGN_TOP);
        simulateCard.addView(simulateLabel, labelParams2);

        RelativeLayout.LayoutParams simulateParams = new RelativeLayout.LayoutParams(largeCardWidth, largeCardHeight);
        // Centres the middle card: (2340 - 577) / 2 = 881, so it ends at 1458.
        simulateParams.leftMargin = (dm.widthPixels - largeCardWidth) / 2;
        simulateParams.topMargin = cardRowHeight;
        mainContent.addView(simulateCard, simulateParams);

        ImageView metronomeIcon = new ImageView(this);
        metronomeIcon.setImageResource(R.drawable.edusoftjpq);
        metronomeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon is a square a quarter of the card width, centred horizontally: 577 / 4 = 144 px
        // wide, left at 288 - 72 = 216. Its top at 770 / 4 = 192 puts it just below the label
        // band.
        RelativeLayout.LayoutParams metronomeIconParams = new RelativeLayout.LayoutParams(largeCardWidth / 4, largeCardWidth / 4);
        metronomeIconParams.topMargin = largeCardHeight / 4;
        metronomeIconParams.leftMargin = (largeCardWidth / 2) - (largeCardWidth / 8);

        RelativeLayout metronomeCard = new RelativeLayout(this);
        metronomeCard.setBackgroundResource(R.drawable.edusoftcardbg);
        metronomeCard.addView(metronomeIcon, metronomeIconParams);

        TextView metronomeLabel = new TextView(this);
        metronomeLabel.setText("\u8282\u62cd\u5668");
        metronomeLabel.setTextColor(Color.argb(120, 255, 255, 255));
        metronomeLabel.setTextSize(20.0f);
        metronomeLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams labelParams3 = new RelativeLayout.LayoutParams(largeCardWidth, largeCardHeight / 4);
        labelParams3.addRule(RelativeLayout.ALIGN_TOP);
        metronomeCard.addView(metronomeLabel, labelParams3);

        // Small cards are half the large height minus 10 (375 px) and start 20 px right of the
        // centre card: (2340 + 577) / 2 + 20 = 1478.
        RelativeLayout.LayoutParams metronomeParams = new RelativeLayout.LayoutParams(largeCardWidth, (largeCardHeight / 2) - 10);
        metronomeParams.leftMargin = ((dm.widthPixels + largeCardWidth) / 2) + 20;
        metronomeParams.topMargin = cardRowHeight;
        mainContent.addView(metronomeCard, metronomeParams);

        ImageView usageIcon = new ImageView(this);
        usageIcon.setImageResource(R.drawable.sysminibstm);
        usageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams usageIconParams = new RelativeLayout.LayoutParams(largeCardWidth / 4, largeCardWidth / 4);
        usageIconParams.topMargin = largeCardHeight / 4;
        usageIconParams.leftMargin = (largeCardWidth / 2) - (largeCardWidth / 8);

        RelativeLayout usageCard = new RelativeLayout(this);
        usageCard.setBackgroundResource(R.drawable.edusoftcardbg);
        usageCard.addView(usageIcon, usageIconParams);

        TextView usageLabel = new TextView(this);
        usageLabel.setText("\u4f7f\u7528\u8bf4\u660e");
        usageLabel.setTextColor(Color.argb(120, 255, 255, 255));
        usageLabel.setTextSize(20.0f);
        usageLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams labelParams4 = new RelativeLayout.LayoutParams(largeCardWidth, largeCardHeight / 4);
        labelParams4.addRule(RelativeLayout.ALIGN_TOP);
        usageCard.addView(usageLabel, labelParams4);

        RelativeLayout.LayoutParams usageParams = new RelativeLayout.LayoutParams(largeCardWidth, (largeCardHeight / 2) - 10);
        usageParams.leftMargin = ((dm.widthPixels + largeCardWidth) / 2) + 20;
        // Starts the usage card 20 px below the metronome card: 154 + 385 + 10 = 549. It ends at
        // 549 + 375 = 924 = 154 + 770, so the two small cards stack to exactly the height of a
        // large card.
        usageParams.topMargin = cardRowHeight + (largeCardHeight / 2) + 10;
        mainContent.addView(usageCard, usageParams);

            // Every card launches with request code 1, and onActivityResult only delegates to
            // super, so no result from these screens is handled here.
            practiceCard.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEduSoftMain.this, ActivityPractice.class);
                ActivityEduSoftMain.this.startActivityForResult(intent, 1);
            }
        });

            simulateCard.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEduSoftMain.this, ActivitySimulatePiano2.class);
                ActivityEduSoftMain.this.startActivityForResult(intent, 1);
            }
        });

            usageCard.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEduSoftMain.this, ActivitySimulatePianoGuideDrag.class);
                ActivityEduSoftMain.this.startActivityForResult(intent, 1);
            }
        });

            metronomeCard.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEduSoftMain.this, ActivityMetronomeHorizontal.class);
                ActivityEduSoftMain.this.startActivityForResult(intent, 1);
            }
        });

        // Loaded into a static field on each onCreate, with 0 when the key has never been written.
        MyiApplication.selectedIndex = MyiApplication.preferences.getInt("selectINSTM", 0);

            findViewById(R.id.edusoftMainMoreButton).setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });

        // Always called, but the method returns without doing anything once the consent flag is
        // true.
        showPrivacyDialog();
        if (MyiApplication.getDrawPreferences(this).getBoolean("userpermission", false)) {
            boolean tutorialShown = MyiApplication.tutorialShown;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-apply immersive full-screen mode shortly after resuming
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A Handler built with no arguments on the UI thread uses the main looper, so this
                // runs on the UI thread 300 ms after resume. The decor flags hide the status and
                // navigation bars, and IMMERSIVE_STICKY lets a swipe show them briefly before they
                // hide again.
                ActivityEduSoftMain.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                ActivityEduSoftMain.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }, 300L);

        // Checked on every resume, so once consent is stored the event is sent each time the
        // screen returns to the foreground.
        if (MyiApplication.getDrawPreferences(this).getBoolean("userpermission",false)) {
            logEvent("102085006", MyiApplication.screenHeight);
        }
    }

    public final void logEvent(String eventId, int value) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 1024 are handled; any other code is left to super.
        if (requestCode == 1024) {
            if (allPermissionsGranted(grantResults)) {
                MyiApplication.getDrawEditor(this).putBoolean("userpermission", true);
                MyiApplication.getDrawEditor(this).commit();
            }
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry; any other value counts as granted.
     */
    public final boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            // An empty array yields true.
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public final void recordHomeVisit() {
        // Runs once per onCreate, so a recreated activity is counted again; the counter defaults
        // to 0, so the first visit stores 1.
        int homeVisits = MyiApplication.preferences.getInt("home_c", 0);
        MyiApplication.editor.putInt("home_c", homeVisits + 1);
        MyiApplication.editor.commit();
    }

    public void showPrivacyDialog() {

        // Shown only while the flag is false. Turning off both back-button cancel and
        // outside-touch cancel leaves agree and disagree as the only ways to close it.
        if (!MyiApplication.getDrawPreferences(this).getBoolean("userpermission", false)) {
            final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
            Window window = dialog.getWindow();
            dialog.setCancelable(false);
            window.setContentView(R.layout.pop_agree);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The buttons are looked up on the dialog's window after pop_agree is set as its
            // content, so these ids must exist in that layout or the setOnClickListener calls
            // below throw NullPointerException.
            View privacyPolicy = window.findViewById(R.id.privacy);
            View eula = window.findViewById(R.id.eula);
            View agree = window.findViewById(R.id.agree);
            View disagree = window.findViewById(R.id.disagree);

            // The two link views open the address with ACTION_VIEW and leave the dialog open, so
            // it is still there when the user comes back.
            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.policy-site.example/#/privacy/app");
                    Intent it = new Intent();
                    it.setAction("android.intent.action.VIEW");
                    it.setData(uri);
                    startActivity(it);
                }
            });

            eula.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.policy-site.example/#/privacy/yhxy");
                    Intent it = new Intent();
                    it.setAction("android.intent.action.VIEW");
                    it.setData(uri);
                    startActivity(it);
                }
            });

            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() also runs the OnCancelListener set below, so onPrivacyDialogClosed
                    // is reached after agree as well as after disagree.
                    dialog.cancel();
                    MyiApplication.getDrawEditor(ActivityEduSoftMain.this).putBoolean("userpermission", true);
                    MyiApplication.editor.commit();
                }
            });

            disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    ActivityEduSoftMain.this.finish();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ActivityEduSoftMain.this.onPrivacyDialogClosed();
                }
            });
        }
    }

    public final void showPopupMenu(View anchor) {
        View menuView = LayoutInflater.from(this).inflate(R.layout.edusoft_homemore, null, false);
        // Passing true makes the window focusable, but the setFocusable(false) call below
        // overrides that before it is shown. The non-null background together with
        // setOutsideTouchable(true) lets a touch outside the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);

        // The offset from DisplayUtil.dpToPx for 40 is applied to the right of and above the
        // anchor's lower-left corner. A returned value of 80 moves the popup 80 px right and 80 px
        // up.
        int offset = DisplayUtil.dpToPx(this, 40.0f);
        popupWindow.showAsDropDown(anchor, offset, -offset);

        menuView.findViewById(R.id.HomeMoreMailIcon);
        // Each menu item starts its target first and then dismisses the popup; popupWindow is
        // final so these listeners can reach it.
        menuView.findViewById(R.id.HomeMoreMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEduSoftMain.this, Mail.class);
                ActivityEduSoftMain.this.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        menuView.findViewById(R.id.HomeMorePrivacyIcon);
        menuView.findViewById(R.id.HomeMorePrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.policy-site.example/#/privacy/app");
                Intent it = new Intent();
                it.setAction("android.intent.action.VIEW");
                it.setData(uri);
                ActivityEduSoftMain.this.startActivity(it);
                popupWindow.dismiss();
            }
        });
    }
}
