package com.wy.color.pianoblock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.piano.Playback;

/** Starts screens as a user does: the launcher first, then a home card. */
public class Screens {
	public static final int PRACTICE = 0, SIMULATE = 1, METRONOME = 2, GUIDE = 3;

	public static ActivityEduSoftMain home() {
		return Robolectric.buildActivity(ActivityEduSoftMain.class).setup().get();
	}

	/** Clicks a home card and returns the intent it started. */
	public static Intent card(ActivityEduSoftMain home, int card) {
		((ViewGroup) home.findViewById(R.id.edusoftMainContent)).getChildAt(card).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Puts a recorder in MyiApplication.playbacks for each note; it lists the notes played. */
	public static List<Integer> recordSounds(int... notes) {
		final List<Integer> played = new ArrayList<Integer>();
		for (final int note : notes) {
			MyiApplication.playbacks.put(note, new Playback() {
				@Override
				public void play(float rate) {
					played.add(note);
				}
			});
		}
		return played;
	}
}
