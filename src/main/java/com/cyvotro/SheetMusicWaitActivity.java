/*
 * Shows a MIDI song as sheet music above an on-screen piano keyboard, with a playback bar on top,
 * and lets a connected MIDI device press and release the on-screen keys. onCreate opens the MIDI
 * port on API 23 and later. It then loads the song bytes either from an app asset or through
 * MidiFileLoader, and restores general and per-song settings from activity preferences keyed by a
 * CRC32 of those bytes. After that it calls initLayout and then rebuildSheetView. rebuildSheetView
 * replaces the sheet and keyboard views, attaches the player and starts it two seconds later; it
 * runs again when the settings screen returns and when saving images switches on vertical
 * scrolling. Exiting by a double back press or releaseAndFinish releases the player and clears the
 * view fields, which the MIDI key callbacks check before use.
 */
package com.cyvotro;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.midi.MidiManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.midi.device.ports.MidiConnector;
import app.midi.device.ports.MidiReceiver;
import app.midi.events.MidiEventListener;
import app.midi.events.MidiRuntime;
import app.midi.events.MidiTextListener;
import app.sheet.FontHelper;
import app.sheet.HandSettings;
import app.piano.ui.MidiFileLoader;
import app.sheet.MidiLoadException;
import app.piano.ui.MidiPlayer;
import app.piano.ui.MidiSong;
import app.piano.ui.PianoKeyboardView;
import app.sheet.PlaybackTracks;
import app.piano.ui.SettingsData;
import app.piano.ui.SheetView;
import app.sheet.ThemeHelper;
import app.sheet.TrackInfo;
import app.piano.LayoutBounds;
import core.framework.app.piano.DisplayUtil;
import app.ui.keyboard.SoundKeyView;
import app.util.DebugLogger;

import com.wy.color.pianoblock.MyiApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.CRC32;

/**
 * Receives decoded MIDI device text through MidiTextListener; the fields below are shared by the
 * loading, layout, playback and settings methods.
 */
public class SheetMusicWaitActivity extends PlaybackTracks implements MidiTextListener {

    /* The parsed MidiFile, and the MidiOptions. These are null until the
     * midi file is opened and parsed.
     */
    public MidiSong song;
    public SettingsData settings;
    /**
     * Playback bar created in initLayout and placed first in rootLayout; set to null when the
     * activity exits through a double back press or releaseAndFinish.
     */
    public MidiPlayer player;
    /**
     * Current sheet view, replaced by each rebuildSheetView call; its height is staffUnit * 18 * 2
     * pixels, which addPianoView subtracts when sizing the keyboard.
     */
    public SheetView sheetView;
    /**
     * Keyboard view held inside a black FrameLayout built by addPianoView; null before the first
     * build and after exit, which the MIDI key callbacks test for.
     */
    public PianoKeyboardView pianoView = null;

    /* The MidiFile checksum, used to save/load the settings */
    public long checksum;
    /**
     * Read from the "onlyone" intent extra when the song comes from an asset, and passed to each
     * new SheetView.
     */
    public boolean onlyOne = false;
    /**
     * Vertical root holding, top to bottom, the player, the sheet view and the keyboard frame.
     */
    public LinearLayout rootLayout;
    public long lastBackPressTime = 0; // 用于记录上一次按下返回键的时间戳
    /** The MIDI device connection (API 23 and later), closed at destroy. */
    public MidiConnector midiConnector;

    @Override
    public void onMidiText(String text) {
        Log.d("abc", "log------------text==" + text);
        if (!text.contains(", 0)")) {
            String[] split = text.split(",");
            String s = split[1].replace(" ", "");
            int index = Integer.valueOf(s);
            // Key changes are posted with runOnUiThread so the views are touched only on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a second back press the keyboard is gone and a key has nothing to do.
                    if (pianoView == null) return;
                    SoundKeyView soundKeyView = pianoView.keyViewsByNote.get(index);
                    pianoView.onKeyTapped(soundKeyView);
                }
            });
        } else {
            if (text.contains(", 0)")) {
                String[] split = text.split(",");
                String s = split[1].replace(" ", "");
                int index = Integer.valueOf(s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pianoView != null)
                            pianoView.releaseKey(index);
                    }
                });
            }
        }
    }

    /**
     * Open the Settings Activity to adjust the sheet music options.
     */
    public final void openSettings() {
        // Both the current and the song-default settings travel in the intent; request code 1 is
        // the case onActivityResult handles on return.
        SettingsData defaults = new SettingsData(song);
        Intent intent = new Intent(SheetMusicWaitActivity.this, SettingsActivity.class);
        intent.putExtra("settings", settings);
        intent.putExtra("defaultSettings", defaults);
        startActivityForResult(intent, 1);
    }

    /**
     * Stop the current playback, if there is a player.
     */
    //关闭播放
    public void stopPlayback() {
        DebugLogger.log("smart===========222");
        // Does nothing once the player has been released and set to null.
        if (player != null) {
            DebugLogger.log("smart===========333");
            player.stop();
        }
    }

    /**
     * Used by the help menu item, which therefore just ends the activity.
     */
    public final void closeActivity() {
        finish();
    }

    /**
     * Replaces the keyboard: the old keyboard's parent frame is removed from rootLayout, then a
     * new black frame is appended below the sheet. The frame is sized to the screen height minus
     * the sheet height and the player's height, while the keyboard inside uses a fixed 40 dp
     * allowance instead of the player height; with staffUnit 10 both subtract 360 px for the
     * sheet. Needs player and rootLayout from initLayout.
     */
    public void addPianoView() {
        if (pianoView != null) {
            pianoView.clearKeys();
            rootLayout.removeView((View) pianoView.getParent());
            pianoView = null;
        }
        if (sheetView != null) {
            sheetView.recycle();
        }
        FrameLayout frameLayout = new FrameLayout(SheetMusicWaitActivity.this);
        frameLayout.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(MyiApplication.screenWidth, MyiApplication.screenHeight - SheetView.staffUnit * 18 * 2 - player.getHeight());
        frameLayout.setLayoutParams(frameParams);
        rootLayout.addView(frameLayout);

        try {
            int height = DisplayUtil.dpToPx(this, 40.0F);
            DebugLogger.log("MyiApplication.oration_portrait_w====" + MyiApplication.screenHeight);
            DebugLogger.log("MyiApplication.oration_portrait_h====" + MyiApplication.screenWidth);

            // If this constructor throws, the exception is printed and pianoView stays null, so
            // the MIDI callbacks skip key events.
            pianoView = new PianoKeyboardView(this, MyiApplication.screenWidth, MyiApplication.screenHeight - SheetView.staffUnit * 18 * 2 - height);
            frameLayout.addView(pianoView);
            // Hands the new keyboard to the current sheet view; skipped if the constructor above
            // throws.
            sheetView.setpiano(pianoView);
        } catch (Exception ec) {
            ec.printStackTrace();
        }


    }

    /**
     * Rebuild the SheetMusic view with the given settings.
     */
    public final void rebuildSheetView(SettingsData settings) {
        // The old sheet is removed first so rootLayout never holds two; addPianoView then rebuilds
        // the keyboard frame so it stays below the new sheet.
        if (sheetView != null) {
            rootLayout.removeView(sheetView);
        }

        // Create a new SheetMusic view from the midi file and the options.
        boolean showpiano = settings.showPiano;

        // HandSettings.hand is static and is set in onCreate from the "rightorleft" extra,
        // defaulting to 3.
        sheetView = new SheetView(this, onlyOne, HandSettings.hand);
        sheetView.init(song, settings);
        sheetView.setPlayer(player);
        // Sheet height is staffUnit * 18 * 2 pixels; addPianoView subtracts the same amount, so
        // the two must change together.
        RelativeLayout.LayoutParams sheetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SheetView.staffUnit * 18 * 2);
        sheetParams.addRule(RelativeLayout.ALIGN_LEFT);
        sheetParams.setMargins(10, 0, 0, 0);
        sheetView.setLayoutParams(sheetParams);
        rootLayout.addView(sheetView);

        addPianoView();


        // The player is attached only after both views exist, and prepare runs after the layout
        // request.
        player.attach(song, settings, sheetView);
        rootLayout.requestLayout();
        sheetView.prepare();

        // Shows the toast_notice layout centred for a short time while the two-second start delay
        // runs.
        View layout = LayoutInflater.from(SheetMusicWaitActivity.this).inflate(R.layout.toast_notice, null);
        Toast toast = new Toast(SheetMusicWaitActivity.this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

        // Start playing after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every rebuild, including those from the settings screen and from saving images,
                // calls start again after 2000 ms.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A second back press within the delay has released the player.
                        if (player != null)
                            player.start();
                    }
                });

            }
        }, 2000);
    }

    /**
     * Create the root layout and add the player view to it.
     */
    public void initLayout() {
        // Must run before rebuildSheetView, which adds views to rootLayout and attaches the
        // player.
        rootLayout = new LinearLayout(SheetMusicWaitActivity.this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.BLACK);

        player = new MidiPlayer(SheetMusicWaitActivity.this);

        // Added first, so the player sits at the top of the vertical layout.
        rootLayout.addView(player);

        setContentView(rootLayout);

        rootLayout.requestLayout();


    }

    /**
     * Same teardown as the second back press in onKeyDown: the player is released and all three
     * view references are cleared before finishing.
     */
    public void releaseAndFinish() {
        player.release();
        player = null;
        sheetView = null;
        pianoView = null;
        finish();
    }


    /**
     * Save each page of the sheet music as a PNG image.
     * The images are stored in a subfolder named /CyvoTro
     * of the pictures directory.
     */
    public final void saveSheetImages(String filename) {
        String encodedName;
        try {
            // URL-encoding turns the title into a file name: "My Song" becomes "My+Song", and
            // reserved characters become %XX escapes. Java always supports UTF-8, so the fallback
            // to the raw name is not expected to run.
            encodedName = URLEncoder.encode(filename, "utf-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = filename;
        }

        // Pages are drawn in vertical-scroll mode; if it was off it is switched on and the sheet
        // rebuilt, which also restarts playback after two seconds, and the change stays in the
        // in-memory settings.
        if (settings.scrollVert == false) {
            settings.scrollVert = true;
            rebuildSheetView(settings);
        }
        try {
            // The pictures directory name plus a subfolder is passed as the type to
            // getExternalStoragePublicDirectory, giving a subfolder of the shared pictures folder.
            String path = android.os.Environment.DIRECTORY_PICTURES + "/CyvoTro";
            int pages = sheetView.getPageCount();
            Canvas canvas = null;
            for (int pagenum = 1; pagenum <= pages; pagenum++) {
                // Each page gets its own 840 x 1090 ARGB bitmap; files are numbered by page, so
                // "My+Song" with three pages writes My+Song1.png to My+Song3.png.
                Bitmap image = Bitmap.createBitmap(840, 1090, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(image);
                sheetView.drawPage(canvas, pagenum);

                File directory = Environment.getExternalStoragePublicDirectory(path);
                File file = new File(directory, encodedName + pagenum + ".png");
                directory.mkdirs();
                OutputStream stream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 0 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 0, stream);
                stream.close();

                // Registers each new file with the media scanner so gallery apps can list it.
                MediaScannerConnection.scanFile(SheetMusicWaitActivity.this,
                        new String[]{file.toString()}, null, null);
            }
        } catch (IOException e) {
            // Any write failure stops the remaining pages and shows one non-cancelable dialog
            // whose OK button only dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(SheetMusicWaitActivity.this);
            builder.setMessage("Error saving image to file " + Environment.DIRECTORY_PICTURES + "/CyvoTro/" + encodedName + ".png");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        } catch (java.lang.NullPointerException e) {
            /* If we run out of memory, display an error */
            AlertDialog.Builder builder = new AlertDialog.Builder(SheetMusicWaitActivity.this);
            builder.setMessage("Ran out of memory while saving image to file " + Environment.DIRECTORY_PICTURES + "/CyvoTro/" + encodedName + ".png");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * A Dialog for choosing the file name of the saved images.
     * Underscores "_" in the song title are shown as spaces.
     */
    public final void showRenameDialog() {
        LayoutInflater inflater = LayoutInflater.from(SheetMusicWaitActivity.this);
        final View dialogView = inflater.inflate(R.layout.save_layout, null);
        final EditText filename = (EditText) dialogView.findViewById(R.id.edittext_filename);

        String displayName = song.getTitle().replace("_", " ");
        filename.setText(displayName);

        AlertDialog.Builder builder = new AlertDialog.Builder(SheetMusicWaitActivity.this);
        builder.setTitle(R.string.save_as_title);
        builder.setView(dialogView);
        // OK passes the edited text, not the original title, to runSaveImages.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SheetMusicWaitActivity.runSaveImages(SheetMusicWaitActivity.this, filename.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }


    /**
     * Static entry used by the dialog's OK handler; it only forwards to saveSheetImages on the
     * given activity.
     */
    public static void runSaveImages(SheetMusicWaitActivity activity, String filename) {
        activity.saveSheetImages(filename);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, from openSettings, is handled; the returned settings object
        // replaces the current one.
        switch (requestCode) {
            case 1: {
                settings = (SettingsData) intent.getSerializableExtra("settings");
                // Compares each track's chosen instrument with the song's own; any difference
                // marks the settings as no longer using default instruments. The loop indexes
                // getTracks() by the instruments array length, so the two must be the same size.
                for (int i = 0; i < settings.instruments.length; i++) {
                    if (settings.instruments[i] != song.getTracks().get(i).getInstrument()) {
                        settings.defaultInstruments = false;
                    }
                }
                // The four general values are shared by every song, while the full encoded
                // settings are stored under the song's CRC32 checksum as a decimal string, which
                // onCreate reads back. commit writes synchronously before the rebuild.
                SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
                editor.putBoolean("scrollVert", settings.scrollVert);
                editor.putInt("shade1Color", settings.shade1Color);
                editor.putInt("shade2Color", settings.shade2Color);
                editor.putBoolean("showPiano", settings.showPiano);
                String encodedSettings = settings.encode();
                if (encodedSettings != null) {
                    editor.putString(checksum + "", encodedSettings);
                }
                editor.commit();
                rebuildSheetView(settings);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Adds nothing beyond the default configuration handling.
        super.onConfigurationChanged(newConfig);


    }

    @TargetApi(23)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK level is read once and reused for the MIDI setup here and for the
        // unsupported-device notice at the end.
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        // android.media.midi exists only from API 23, so older devices skip device input and get
        // the notice below instead.
        if (SDK_INT >= Build.VERSION_CODES.M) {
            // Get an instance of the MidiManager service.
            MidiManager midiManager = (MidiManager) this.getSystemService(Context.MIDI_SERVICE);

            /** Class that will receive MIDI events. */
            MidiEventListener midiListener = new MidiEventListener(this);
            /** The receiver connector to decode MIDI bytes. These bytes
             * come from the data port of the MIDI device and are "pushed"
             * as they arrive. */
            MidiReceiver receiver = new MidiReceiver(midiListener);

            /** Class for connecting the Midi port and the receivers. */
            midiConnector = new MidiConnector(midiManager, this);
            // Open the MIDI port and connect the receiver
            midiConnector.open().connect(receiver);

            MidiRuntime.init(this);
        }


        Uri uri;
        byte[] midiData = null;
        byte[] loadedData = null;
        // Window features must be requested before setContentView, which initLayout calls later in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metric);

        //设置主题
        ThemeHelper.apply(this);
        FontHelper.load(this);
        MidiPlayer.setup(this);


        Intent intent = getIntent();
        uri = intent.getData();
        // Needs either the "MidiTitleID" extra or a data URI; without the extra the title is the
        // URI's last path segment.
        String midiTitleID = intent.getStringExtra("MidiTitleID");
        if (midiTitleID == null)
            midiTitleID = uri.getLastPathSegment();
        MidiFileLoader loader = new MidiFileLoader(uri, midiTitleID);
        try {
            // When MyiApplication.isRunning is false the song is read from the asset named by the
            // "path" extra; otherwise MidiFileLoader supplies the bytes. A MidiLoadException
            // reaching the outer catch ends the activity before any view is built.
            if (!MyiApplication.isRunning) {
                String assetPath = intent.getStringExtra("path");
                onlyOne = intent.getBooleanExtra("onlyone", false);
                // The hand is reset to 3 before reading the extra, so a missing "rightorleft"
                // extra gives 3 rather than a value left from an earlier song.
                HandSettings.hand = 3;
                HandSettings.hand = intent.getIntExtra("rightorleft", HandSettings.hand);
                DebugLogger.log("onlyone==============" + onlyOne);
                try {
                    InputStream is = getResources().getAssets().open(assetPath);

                    // available() is taken as the full asset length, and a single read fills the
                    // array.
                    int length = is.available();
                    midiData = new byte[length];
                    is.read(midiData);
                    // The asset bytes are stored inverted
                    for (int i = 0; i < midiData.length; i++) {
                        midiData[i] = (byte) (midiData[i] ^ 0xff);
                    }

                    loadedData = loader.load(this);
                    // The song is built from the asset bytes after the inversion above.
                    song = new MidiSong(midiData, midiTitleID);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }


            } else {
                loadedData = loader.load(this);
                song = new MidiSong(loadedData, midiTitleID);
            }
        } catch (MidiLoadException e) {
            finish();
            return;
        }

        settings = new SettingsData(song);
        CRC32 crc = new CRC32();
        // The checksum covers the same bytes the song was built from, so the settings key depends
        // only on the song content: opening the same file again yields the same CRC32 and restores
        // its saved settings.
        if (MyiApplication.isRunning) {
            crc.update(loadedData);
        } else {
            crc.update(midiData);
        }
        checksum = crc.getValue();
        /* Initialize the settings (general and colors) */

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // General values fall back to vertical scrolling off, the song's own shade colours and the
        // keyboard shown; if decode returns per-song settings, copyFrom then overrides them.
        settings.scrollVert = prefs.getBoolean("scrollVert", false);
        settings.shade1Color = prefs.getInt("shade1Color", settings.shade1Color);
        settings.shade2Color = prefs.getInt("shade2Color", settings.shade2Color);
        settings.showPiano = prefs.getBoolean("showPiano", true);
        String encodedSettings = prefs.getString(checksum + "", null);
        SettingsData result = SettingsData.decode(encodedSettings);
        if (result != null) {
            settings.copyFrom(result);
        }
        Log.d("abc", "piano_min_key_melody========" + LayoutBounds.melodyMinKey);
        Log.d("abc", "piano_min_key_accompaniment========" + LayoutBounds.accompMinKey);
        // The key range covers both parts: with a melody range of 48 to 84 and an accompaniment
        // range of 36 to 72, minKey is 36 and maxKey 84. These static values are set before the
        // views are built.
        LayoutBounds.minKey = Math.min(LayoutBounds.melodyMinKey, LayoutBounds.accompMinKey);
        LayoutBounds.maxKey = Math.max(LayoutBounds.melodyMaxKey, LayoutBounds.accompMaxKey);
        Log.d("abc", "piano_min_key_all========" + LayoutBounds.minKey);

        /* Initialize the layout.
         * Create the SheetMusic and PianoKeyboard views.
         */
        initLayout();
        // initLayout must run first because rebuildSheetView adds to rootLayout and attaches the
        // player.
        rebuildSheetView(settings);
        Log.d("abc", "android.os.Build.VERSION.PREVIEW_SDK_INT========" + SDK_INT);
        // Shown while the app preference "nosupport" is still "no", its default; tapping the
        // button stores "yes", so the notice stops appearing from then on.
        if (SDK_INT < Build.VERSION_CODES.M) {
            String nosupport = MyiApplication.preferences.getString("nosupport","no");
            if (nosupport.equals("no")) {
                Dialog dialog = new Dialog(this,R.style.Theme_NoSupportDialog);
                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.AnimaNoSupport);
                dialog.setCancelable(false); //必须通过点击按钮消失
                window.setContentView(R.layout.dialog_nosupport);
                dialog.setCanceledOnTouchOutside(false); // 禁止外部点击取消

                dialog.show();
                TextView iKnow = (TextView) window.findViewById(R.id.iknow);
                iKnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        MyiApplication.editor.putString("nosupport","yes");
                        MyiApplication.editor.commit();
                    }
                });
            }
        }

    }

    @Override
    public void onDestroy() {
        // The connector exists only on API 23 and later, hence the null check.
        if (midiConnector != null) {
            midiConnector.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Building the options menu pauses playback, so the menu opens over a paused score.
        if (player != null) {
            player.pause();

        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sheet_music_menu, menu);
        return true;
    }

    // 监听按下返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double back press to exit: the first press, or any press more than 2000 ms after the
        // last, shows a toast and is consumed. A press at 11500 after one at 10000 is 1500 ms
        // later, so the player is released, the views cleared and the activity finished. Since
        // lastBackPressTime starts at 0, the first press always shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) { // 如果距离上一次按下返回键的时间超过2秒，则忽略本次按下事件
                Toast.makeText(this, "再按一次返回键结束", Toast.LENGTH_SHORT).show();
                DebugLogger.log("----------------");
                lastBackPressTime = currentTime; // 记录本次按下返回键的时间戳
                return true; // 返回true表示拦截事件
            } else {
                player.release();
                player = null;
                sheetView = null;
                pianoView = null;
                finish(); // 结束活动
            }
        }
        // Other keys, and the finishing back press, go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item ends the activity through closeActivity rather than opening any help
        // screen.
        switch (item.getItemId()) {
            case R.id.help_menu_item:

                closeActivity();
                return true;
            case R.id.settings_menu_item:
                openSettings();
                return true;
            case R.id.sheetmusic_saveas:
                showRenameDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Pauses on leaving the foreground; the player may already be null after a double back
        // press.
        if (player != null) {
            player.pause();

        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies hardware acceleration and the immersive, full-screen flags each time the
        // activity resumes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Requests layout and redraws the player and sheet so the views fill the full-screen area
        // again.
        rootLayout.requestLayout();
        player.invalidate();
        if (sheetView != null)
            sheetView.invalidate();
        rootLayout.requestLayout();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The same flags as onResume are applied again whenever the window regains focus, for
        // instance after a dialog or the options menu closes.
        if (hasFocus) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            getWindow().getDecorView().
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
