/*
 * One test starts the package's launch activity from the package manager's launch intent, under
 * qualifiers taken from start.qualifiers or a landscape default. It renders the decor view, and
 * any dialog still showing, into one screen-sized bitmap with native graphics, then writes that
 * bitmap and the collected texts under target/. draw measures, lays out, centres and draws a view;
 * collect walks visible views depth first.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the manifest's MAIN/LAUNCHER activity as the system would
 * and leaves target/start.png (the screen, with a dialog showing over it) and target/start.txt
 * (the visible texts). -Dstart.qualifiers sets the device (Robolectric qualifiers).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Qualifiers are set before the application and resources are read, so the display metrics
		// follow them.
		RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w731dp-h411dp-land"));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(launch);
		// asSubclass fails with a ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling runs queued main-thread work, such as a dialog posted during start, before
		// anything is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		StringBuilder texts = new StringBuilder();
		// The activity is measured EXACTLY to fill the screen. The dialog uses AT_MOST, so it
		// keeps its own size and is centred.
		draw(activity.getWindow().getDecorView(), canvas, dm, View.MeasureSpec.EXACTLY, texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// A half-transparent black fill darkens the screen under the dialog.
			canvas.drawARGB(128, 0, 0, 0);
			draw(dialog.getWindow().getDecorView(), canvas, dm, View.MeasureSpec.AT_MOST, texts);
		}
		// FileOutputStream throws if target/ does not exist.
		FileOutputStream png = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		PrintWriter txt = new PrintWriter("target/start.txt", "UTF-8");
		txt.print(texts);
		txt.close();
		assertTrue(texts.length() > 0);
	}

	/** Lays the view out on the screen (centred when smaller), draws it and collects its texts. */
	private static void draw(View view, Canvas canvas, DisplayMetrics dm, int mode, StringBuilder texts) {
		view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, mode),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, mode));
		// A view 400 px wide on an 800 px screen gets left 200; a view measured EXACTLY to the
		// screen gets 0.
		int left = (dm.widthPixels - view.getMeasuredWidth()) / 2;
		int top = (dm.heightPixels - view.getMeasuredHeight()) / 2;
		// The layout stays at the origin; the centring offset is applied only by translating the
		// canvas.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		canvas.save();
		canvas.translate(left, top);
		view.draw(canvas);
		canvas.restore();
		collect(view, texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
