package com.wy.color.pianoblock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class ShotTmp {
	static void shot(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap b = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream("target/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	@Test
	public void shots() throws Exception {
		ActivityEduSoftMain home = Screens.home();
		shot(Screens.open(com.wy.color.pianoblock.simulate.ActivitySimulatePiano2.class, Screens.card(home, Screens.SIMULATE)).get(), "sim");
		shot(Screens.open(com.wy.color.pianoblock.simulate.ActivitySimulatePianoGuideDrag.class, Screens.card(home, Screens.GUIDE)).get(), "guide");
		shot(Screens.open(ActivityMetronomeHorizontal.class, Screens.card(home, Screens.METRONOME)).get(), "metro");
		shot(Screens.open(com.wy.color.pianoblock.study.ActivityPractice.class, Screens.card(home, Screens.PRACTICE)).get(), "practice");
	}
}
