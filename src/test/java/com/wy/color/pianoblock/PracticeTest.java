/*
 * Tests of the song list ActivityPractice and of the MIDI parsing behind practice: the list's
 * contents and layout in each orientation, row backgrounds, what the row buttons open, and the
 * phrase map passed to WaterfallActivity2. The map is keyed by step, and each note's int array
 * holds the note in slot 0, a length in sixteenth units in slot 2 and the hand in slot 3. Parsing
 * also sets static LayoutBounds fields that the tests read. These fields, like startIndex, are
 * shared between tests, so the tempo test puts startIndex back to 0.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import app.piano.LayoutBounds;
import app.ui.songlist.PganqiaListFragment;
import app.ui.songlist.PracticeLauncher;

import com.wy.color.pianoblock.study.ActivityPractice;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class PracticeTest {

	static ActivityController<ActivityPractice> openList() {
		// The list is reached from the home screen's practice card.
		return Screens.open(ActivityPractice.class, Screens.card(Screens.home(), Screens.PRACTICE));
	}

	/** Clicks "practice" on a song row and returns the started practice, for a result. */
	static ShadowActivity.IntentForResult practice(ActivityPractice list, int row) {
		ListView songs = (ListView) list.findViewById(R.id.dlist);
		// row is a child index of the ListView, so only rows currently laid out on screen can be
		// clicked.
		songs.getChildAt(row).findViewById(R.id.listpracticebtn).performClick();
		return shadowOf(list).getNextStartedActivityForResult();
	}

	private static int orientationAroundList(ActivityPractice list) {
		// Reads the orientation of the LinearLayout that directly holds the view with that id,
		// which is the list fragment's container.
		return ((LinearLayout) list.findViewById(0x7f090054).getParent()).getOrientation();
	}

	@Test
	public void listShowsTheBundledSongsInOrderAndFollowsTheScreenShape() {
		ActivityController<ActivityPractice> controller = openList();
		ActivityPractice list = controller.get();
		assertTrue(list.getSupportFragmentManager().findFragmentById(0x7f090054) instanceof PganqiaListFragment);
		ListView songs = (ListView) list.findViewById(R.id.dlist);
		String[] names = new String[songs.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			// Rows are built with getView(i, null, songs), so every adapter item is read, not only
			// the visible ones.
			names[i] = ((TextView) songs.getAdapter().getView(i, null, songs).findViewById(R.id.dname)).getText().toString();
		}
		assertArrayEquals(new String[] { "小星星", "欢乐颂", "两只老虎" }, names);
		assertEquals(LinearLayout.HORIZONTAL, orientationAroundList(list));

		// After a portrait configuration change and a looper idle, the container is vertical and
		// the list is still found.
		Configuration portrait = new Configuration(list.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(portrait);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LinearLayout.VERTICAL, orientationAroundList(list));
		assertNotNull(list.findViewById(R.id.dlist));
	}

	@Test
	public void songRowsShowTheRowBackground() {
		ListView songs = (ListView) openList().get().findViewById(R.id.dlist);
		assertEquals(R.drawable.songlist_row, shadowOf(songs.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void playOpensTheModeDialogAndPracticeStartsTheFallingNotes() {
		ActivityPractice list = openList().get();
		ListView songs = (ListView) list.findViewById(R.id.dlist);
		songs.getChildAt(0).findViewById(R.id.listplaybtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.playgamebutton));

		ShadowActivity.IntentForResult started = practice(list, 0);
		assertEquals(2, started.requestCode);
		assertEquals(WaterfallActivity2.class.getName(), started.intent.getComponent().getClassName());
		// Twinkle: melody (right hand, 2) in quarters from 60, accompaniment (left, 3) in halves
		HashMap<Integer, ArrayList<int[]>> phrases = (HashMap<Integer, ArrayList<int[]>>) started.intent
				.getSerializableExtra("serial_melody");
		// Steps are sixteenths, so step 0 holds melody 60 (length 4, a quarter) with bass 48
		// (length 8, a half). Step 8 holds the third quarter, 67, and no note starts at step 1.
		assertArrayEquals(new int[] { 60, 62, 4, 2 }, phrases.get(0).get(0));
		assertArrayEquals(new int[] { 48, 62, 8, 3 }, phrases.get(0).get(1));
		assertArrayEquals(new int[] { 67, 62, 4, 2 }, phrases.get(8).get(0));
		assertEquals(null, phrases.get(1));
		assertEquals(56, LayoutBounds.totalSteps); // the last half note starts at beat 14
		assertEquals(125000000L, LayoutBounds.unitNanos); // a sixteenth at 120 bpm
		assertTrue(LayoutBounds.tempoMap.isEmpty());
		assertEquals(60, LayoutBounds.rightStartNote);
		assertEquals(69, LayoutBounds.rightEndNote);
		assertEquals(43, LayoutBounds.leftStartNote);
		assertEquals(53, LayoutBounds.leftEndNote);
	}

	@Test
	public void tempoChangesTakeEffectFromTheirPhrase() throws Exception {
		// At 480 ticks per quarter a sixteenth is 120 ticks, so the tempo change at tick 960 lands
		// on step 8 and note 70 at tick 1920 lands on step 16.
		Sequence song = new Sequence(Sequence.PPQ, 480);
		Track melody = song.createTrack();
		melody.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x07, (byte) 0xa1, 0x20 }, 3), 0)); // 120 bpm
		melody.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x03, (byte) 0xd0, (byte) 0x90 }, 3), 960)); // 240
		melody.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 61, 127), 0));
		melody.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 61, 0), 60));
		melody.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 70, 127), 1920));
		// A NOTE_ON with velocity 0 ends note 70, after 480 ticks, which is 4 units.
		melody.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 70, 0), 2400));
		melody.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 12, 127), 2400)); // below the keyboard
		melody.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 12, 0), 2880));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The sequence is written as a type 1 file so the parse reads the same bytes a bundled
		// song would give.
		MidiSystem.write(song, 1, file);

		LayoutBounds.startIndex = 0;
		HashMap<Integer, ArrayList<int[]>> phrases = new PracticeLauncher().parse(file.toByteArray());
		assertEquals(125000000L, LayoutBounds.unitNanos);
		assertEquals(1, LayoutBounds.tempoMap.size());
		// From step 8 a unit takes 62500000 ns, half of the starting 125000000.
		assertEquals(62500000L, (long) LayoutBounds.tempoMap.get(8));
		assertArrayEquals(new int[] { 61, 100, 1, 2 }, phrases.get(0).get(0)); // a short note lasts one unit
		assertArrayEquals(new int[] { 70, 100, 4, 2 }, phrases.get(16).get(0));
		// Only steps 0 and 16 hold notes, because note 12 is left out.
		assertEquals(2, phrases.size());
		assertEquals(16, LayoutBounds.totalSteps);
		assertEquals(60, LayoutBounds.rightStartNote); // the keyboard starts on a white key
		assertEquals(70, LayoutBounds.rightEndNote);

		LayoutBounds.startIndex = 10; // starting after the change: its tempo from the start
		new PracticeLauncher().parse(file.toByteArray());
		assertEquals(62500000L, LayoutBounds.unitNanos);
		assertTrue(LayoutBounds.tempoMap.isEmpty());
		LayoutBounds.startIndex = 0;
	}

	@Test
	@Config(qualifiers = "w731dp-h130dp-land")
	public void listComesBackAtItsScrollPosition() {
		Screens.home();
		MyiApplication.editor.putInt("studylistscrolledY", 1).commit();
		ListView songs = (ListView) openList().get().findViewById(R.id.dlist);
		assertEquals(1, songs.getFirstVisiblePosition());
		songs.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Going idle after a scroll saves the first visible position under studylistscrolledY.
		shadowOf(songs).getOnScrollListener().onScrollStateChanged(songs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, MyiApplication.preferences.getInt("studylistscrolledY", -1));
	}
}
