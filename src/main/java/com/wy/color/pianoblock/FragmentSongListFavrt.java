/*
 * Lists the songs whose favorite column starts with 1 and starts a game screen for the chosen
 * song. The adapter reads the matching database rows into parallel arrays indexed by list
 * position. Those arrays, and the fields set on each play click, are shared by the row handlers
 * and onActivityResult. Pressing play copies the row's values into fields and calls go(). go()
 * calls prepare(), which decodes the song asset as MIDI and fills the shared melody map in
 * MyiApplication and the state in Tagee. go() then sends the melody, the most common note length
 * and the row values to the next activity; when it returns with request code 1, the row's grade is
 * re-read and the row redrawn.
 */
package com.wy.color.pianoblock;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jpmk.selronia.javax.sound.midi.InvalidMidiDataException;
import jpmk.selronia.javax.sound.midi.MidiEvent;
import jpmk.selronia.javax.sound.midi.MidiMessage;
import jpmk.selronia.javax.sound.midi.MidiSystem;
import jpmk.selronia.javax.sound.midi.MidiUnavailableException;
import jpmk.selronia.javax.sound.midi.Sequence;
import jpmk.selronia.javax.sound.midi.Sequencer;
import jpmk.selronia.javax.sound.midi.ShortMessage;
import jpmk.selronia.javax.sound.midi.Track;

public class FragmentSongListFavrt extends FramentBse {
	/**
	 * Maps a melody note length in ticks to how many notes had it; prepare() clears and fills it,
	 * go() reads it.
	 */
	public TreeMap<Integer,Integer>getDefaultLengthMap = new TreeMap<Integer,Integer>();
	/**
	 * Table this list reads and updates; it is quoted straight into the SQL text.
	 */
	String table = "pganqia";
	/**
	 * gread, score and bpm are copied from the clicked row and passed on as intent extras.
	 */
	int gread ;
	int score ;
	/**
	 * Lowest tick plus one that the accompaniment search may still reach; reset per track in
	 * prepare().
	 */
	int backmelody_paststick;
	int bpm;
	ListView listview;
	/**
	 * Asset path of the song to decode, built on each play click.
	 */
	String path;
		@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LLL.d("onCreateView---------------");
		View v = inflater.inflate(R.layout.fragment_songlist, container, false);
		listview = (ListView) v.findViewById(R.id.songlist);
		// The adapter loads every row in its constructor, so the list shows the database as it was
		// when the view was created.
		listview.setAdapter(new SonglistAdapter(table,0));
		return v;
	}
	/**
	 * Indexed by list position, like the other per-row arrays at the end of the class.
	 */
	String[] song_names;
	String[] artist_names;
	public class SonglistAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		/**
		 * Runs one query for the rows plus one artist query per row, then closes both the cursor
		 * and the database.
		 */
		public SonglistAdapter(String table, int key) {

			mInflater = LayoutInflater.from(getContext());
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME, null);

			Cursor cursor = null;
				// LIKE '1%' matches any favorite value whose text starts with 1, for example 1 or
				// 10.
				cursor = db.rawQuery("select * from '" + table + "' " + "where favorite like ?", new String[]{"1%"});


			if (cursor != null) {
				int songNameindex = cursor.getColumnIndex(MyiApplication.loacle_language);
				int artistIdindex = cursor.getColumnIndex("ARTIST");
				cursor.getColumnIndex("score");
				cursor.getColumnIndex("degree");
				int favoriteindex = cursor.getColumnIndex("favorite");
				int gradeindex = cursor.getColumnIndex("gread");
				int bpmindex = cursor.getColumnIndex("bpm");
				int hotindex = cursor.getColumnIndex("hot");
				int egnameindex = cursor.getColumnIndex("egname");

				song_names = new String[cursor.getCount()];
				artist_names = new String[cursor.getCount()];
				favorites = new int[cursor.getCount()];
				hots = new int[cursor.getCount()];
				grades = new int[cursor.getCount()];
				ids = new int[cursor.getCount()];
				nameids= new String[cursor.getCount()];
				bpms = new int[cursor.getCount()];

				for (int i = 0; i < cursor.getCount(); i++) {
					// Rows are read in cursor order, so array index i is list position i.
					if (cursor.moveToNext()) {
						ids[i]=(cursor.getInt(cursor.getColumnIndex("_id")));
						song_names[i] = cursor.getString(songNameindex);
						// Looks up the artist's localized name by matching the row's ARTIST value
						// against artist.ARTISTID.
						Cursor artistcursor = db.rawQuery("select * from artist where ARTISTID=?", new String[]{cursor.getString(artistIdindex)});
						artistcursor.moveToFirst();
						int nameindex= artistcursor.getColumnIndex(MyiApplication.loacle_language);

						artist_names[i] = artistcursor.getString(nameindex);
						artistcursor.close();
						// egname is the key that the favorite toggle updates by and that matches
						// rows in FragmentSongListAll.
						nameids[i] = cursor.getString(egnameindex);
						grades[i] = cursor.getInt(gradeindex);
						favorites[i] = cursor.getInt(favoriteindex);
						bpms[i] = cursor.getInt(bpmindex);
						hots[i] = cursor.getInt(hotindex);
					}
				}
				cursor.close();
				db.close();
			}
		}


		public int getCount() {
			return song_names.length;
		}


		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Views are looked up once per inflated row and cached in a ViewHolder tag; recycled
			// rows only rebind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fragment_songlist_item, null);
				convertView.setClickable(true);
				holder.song_num = (TextView) convertView.findViewById(R.id.song_num);
				holder.song_num.setTypeface(MyiApplication.typeFace);
				holder.song_name = (TextView) convertView.findViewById(R.id.songname);
				holder.song_name.setTypeface(MyiApplication.typeFace);
				holder.artist_name = (TextView) convertView.findViewById(R.id.artistname);

				holder.artist_name.setTypeface(MyiApplication.typeFace);
				holder.hot = (TextView) convertView.findViewById(R.id.hotview);
				holder.favorite = (ImageView) convertView.findViewById(R.id.favourite);
				holder.gradeView1 = (ImageView) convertView.findViewById(R.id.achieve_1);
				holder.gradeviewLIST.add(holder.gradeView1);
				holder.gradeView2 = (ImageView) convertView.findViewById(R.id.achieve_2);
				holder.gradeviewLIST.add(holder.gradeView2);
				holder.gradeView3 = (ImageView) convertView.findViewById(R.id.achieve_3);
				holder.gradeviewLIST.add(holder.gradeView3);
				holder.begin = (Button) convertView.findViewById(R.id.sonlist_play);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Numbers are 1-based, so position 0 shows "1.".
			holder.song_num.setText(String.valueOf(position + 1) + ".");
			holder.song_name.setText(song_names[position]);
			holder.artist_name.setText(artist_names[position]);
			if (favorites[position] == 1) {
				holder.favorite.setBackgroundResource(R.drawable.like_2);
			} else {
				holder.favorite.setBackgroundResource(R.drawable.like_1);
			}
			if (hots[position] == 1) {
				holder.hot.setVisibility(View.VISIBLE);
			} else {
				holder.hot.setVisibility(View.INVISIBLE);

			}
			holder.gradeView1.setBackgroundResource(getsourimgid(grades[position], 1));
			holder.gradeView2.setBackgroundResource(getsourimgid(grades[position], 2));
			holder.gradeView3.setBackgroundResource(getsourimgid(grades[position], 3));
			// The listener is replaced on every bind, so it always captures the position the row
			// currently shows.
			holder.begin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sql_id = Integer.valueOf(ids[position]).toString();
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME, null);

					// Re-reads the row by _id so the launch uses current database values, not the
					// arrays loaded at start.
					Cursor curfavorite = db.rawQuery("select * from '" + table + "' where _id=?", new String[]{sql_id});

					if (curfavorite!= null) {


						curfavorite.moveToFirst();

						score = curfavorite.getInt(curfavorite.getColumnIndex("score"));
						gread = curfavorite.getInt(curfavorite.getColumnIndex("gread"));
						bpm = curfavorite.getInt(curfavorite.getColumnIndex("bpm"));
						nameid = curfavorite.getString(curfavorite.getColumnIndex("egname"));
						name = curfavorite.getString(curfavorite.getColumnIndex(MyiApplication.loacle_language));
						_id = curfavorite.getInt(curfavorite.getColumnIndex("_id"));
						// Remembered so onActivityResult knows which row to refresh.
						result_position=position;
						// This is the raw ARTIST column, not the localized artist name, so it
						// becomes the asset folder name.
						artist = curfavorite.getString(curfavorite.getColumnIndex("ARTIST"));
						String realtabl = table;
						// In favoritesongs the real source table is stored per row in the
						// tablename column.
						if(table.equals("favoritesongs")){
							realtabl = curfavorite.getString(curfavorite.getColumnIndex("tablename"));
						}

						// For example table t, ARTIST 7 and egname abc give songs/t/7/abc.mkd.
						path = "songs/" +realtabl + "/" + artist + "/" + nameid + ".mkd";
						go();
						// Runs after go() returns, so these writes happen once the launch has been
						// requested.
						db.execSQL("update hh set ll='" + MyiApplication.encryptmd5(String.valueOf(MyiApplication.life_num), 1) + "' where" + " _id=" + 0);
						MyiApplication.savelife_gold(String.valueOf(MyiApplication.life_num), 3);

						curfavorite.close();
						db.close();
					} else {
						Toast.makeText(getContext(), "sorry,error", Toast.LENGTH_SHORT).show();
					}
				}
			});

			holder.favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME, null);
					// Flips the flag for every row of this table with the same egname and mirrors
					// the change in favorites.
					if (favorites[position] == 0) {
						db.execSQL("update '" + table + "' set " + "favorite = 1 where egname" + " = ?", new Object[]{nameids[position]});
						favorites[position] = 1;

					} else {
						db.execSQL("update '" + table + "' set " + "favorite = 0 where egname" + " = ?", new Object[]{nameids[position]});
						favorites[position] = 0;
						int n= 0;
						// When a favorite is cleared, the matching entries in
						// FragmentSongListAll's static arrays are cleared as well.
						for(int i = 0; i < FragmentSongListAll.nameids.length; i++){
							if(nameids[position].equals(FragmentSongListAll.nameids[i])){
								FragmentSongListAll.favorites[i] = 0;
								LLL.d("FragmentSongListAll.nameids[n]====="+FragmentSongListAll.nameids[i]);
								n=i;
							}
						}
						// n is the last matching index, or 0 if no name matched; that row of the
						// other list is rebound in place.
						View allListRow = FragmentSongListAll.listview.getChildAt(n - FragmentSongListAll.listview.getFirstVisiblePosition());
						FragmentSongListAll.listview.getAdapter().getView(n, allListRow, FragmentSongListAll.listview);
					}
					db.close();


					// Passing the on-screen row as convertView makes getView reuse its holder, so
					// the icon updates without a notifyDataSetChanged call.
					View child = listview.getChildAt(position - listview.getFirstVisiblePosition());

					listview.getAdapter().getView(position, child, listview);

				}
			});
			return convertView;
		}

		/**
		 * position is the slot from 1 to 3. Grades 1 to 3 light that many
		 * diamonds; 4 to 6 light grade - 3 crowns. Any other grade returns 0.
		 */
		private int getsourimgid(int grade, int position) {
			int resource = 0;
			// Grade 0 greys every slot, and grade 1 greys every slot but the first; for example
			// grade 1, slot 2 gives diamondgray.
			if (grade == 0 || (grade == 1 && grade != position)) {
				resource = R.drawable.diamondgray;
			} else if (grade == 1 && position == 1) {
				resource = R.drawable.diamondyel;
			} else if (grade == 2 && position == 1) {
				resource = R.drawable.diamondyel;
			} else if (grade == 2 && position == 2) {
				resource = R.drawable.diamondyel;
			} else if (grade == 2 && position == 3) {
				resource = R.drawable.diamondgray;
			} else if (grade == 3) {
				resource = R.drawable.diamondyel;
			} else if (grade == 4 && position == 1) {
				resource = R.drawable.crownyel;
			} else if (grade == 4 && position == 2) {
				resource = R.drawable.crowngray;
			} else if (grade == 4 && position == 3) {
				resource = R.drawable.crowngray;
			} else if (grade == 5 && position == 1) {
				resource = R.drawable.crownyel;
			} else if (grade == 5 && position == 2) {
				resource = R.drawable.crownyel;
			} else if (grade == 5 && position == 3) {
				resource = R.drawable.crowngray;
			}
			else if (grade == 6) {
				resource = R.drawable.crownyel;
			}

			return resource;
		}
	}

	/**
	 * Caches one row's child views; gradeviewLIST holds the three grade images in slot order.
	 */
	public final class ViewHolder {
		public TextView song_num;
		public TextView hot;
		public TextView song_name;
		public TextView artist_name;

		public ImageView favorite;
		public ImageView gradeView1;
		public ImageView gradeView2;
		public ImageView gradeView3;
		public Button begin;
		public ArrayList<ImageView> gradeviewLIST = new ArrayList<ImageView>();

	}

	int result_position ;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one go() starts the game screen with.
		if(requestCode==1){

			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME, null);
			// The row is found again by its egname at result_position, and only its grade is
			// refreshed.
			Cursor my_cursor = db.rawQuery("select * from '" + table + "' where egname=?", new String[]{nameids[result_position]+""});
			int gradeIndex = my_cursor.getColumnIndex("gread");
			my_cursor.moveToFirst();
			int grad = my_cursor.getInt(gradeIndex);
			grades[result_position] = grad;
			my_cursor.close();
			db.close();
			View row = listview.getChildAt(result_position - listview.getFirstVisiblePosition());
			listview.getAdapter().getView(result_position, row, listview);
		}


	}

	int _id;
	String nameid;
	String name;
	String artist;
	private void go() {
		try {

			// Must run before the loop below, because it refills getDefaultLengthMap and
			// MyiApplication.sequence_melodysounds.
			prepare(path);


			Intent mintent;
			// selectINSTM 1 or 2 selects ActivityTilesAnimClsssicGut; any other value selects
			// ActivityTilesAnimPiano.
			if (MyiApplication.selectINSTM == 1 || MyiApplication.selectINSTM == 2 ) {
				mintent = new Intent(getActivity(), ActivityTilesAnimClsssicGut.class);
			}
			else {
				mintent = new Intent(getActivity(), ActivityTilesAnimPiano.class);
			}

			Bundle bun = new Bundle();
			List<ArrayList> melodyList = new ArrayList<ArrayList>();
			// most frequent note length, 300 when no note was measured
			int miniLength = 300;
			int maxCount = 0;
			for(Map.Entry<Integer,Integer> entry:getDefaultLengthMap.entrySet()){
				// The strict comparison keeps the first, so the shortest, of equally common
				// lengths, because TreeMap iterates keys in ascending order; {120:5, 240:5} gives
				// 120.
				if(entry.getValue()>maxCount){
					maxCount= entry.getValue();
					miniLength=entry.getKey();
				}
			}
			// Each value is the list of int[] notes starting at one melody tick, taken in the
			// map's own iteration order.
			for (Map.Entry e : MyiApplication.sequence_melodysounds.entrySet()) {
				melodyList.add((ArrayList<int[]>) e.getValue());
			}

			bun.putSerializable("serial_melody", (Serializable) melodyList);
			bun.putSerializable("name", name);
			bun.putSerializable("nameid", nameid);
			bun.putSerializable("table", table);
			bun.putSerializable("mini_tileslength", miniLength);
			mintent.putExtras(bun);
			mintent.putExtra("_id", _id);
			mintent.putExtra("bpm", bpm);
			mintent.putExtra("score", score);
			mintent.putExtra("gread", gread);
			startActivityForResult(mintent,1);

		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
	}

	private void prepare(String path) throws InvalidMidiDataException {
		try {
			int length;
			byte[] buffer;
			InputStream is = getResources().getAssets().open(path);
			// The whole asset is read into one buffer whose size comes from available().
			length = is.available();
			buffer = new byte[length];

			is.read(buffer);
			is.close();
			// song assets are stored with every byte inverted
			for (int i = 0; i < length; i++) {
				buffer[i] = (byte) (buffer[i] ^ 0xff);
			}

					ByteArrayInputStream in = new ByteArrayInputStream(buffer);
					Arrays.asList(Tagee.source_pianikey_black);
					Arrays.asList(Tagee.source_pianikey_white);
					Sequence sequence = MidiSystem.getSequence(in);

					Sequencer sequencer = MidiSystem.getSequencer();

					sequencer.open();


					int trackNumber = 0;
					// The maps, and the lists inside them, keep entries between calls, so all
					// shared parse state is reset before each song.
					getDefaultLengthMap.clear();
					Tagee.backmelody_firstnote = Integer.MAX_VALUE;
					Tagee.melody_firstnote = Integer.MAX_VALUE;
					MyiApplication.sequence_melodysounds.clear();
					Tagee.sequence_backsounds.clear();

					Tagee.max_melodysqe = 0;

					Tagee.max_melody_backesqe = 0;

					Tagee.temp_sqe.clear();
					Tagee.sequence_speed.clear();
					Tagee.sequence_speed_origal.clear();
					Tagee.bpm= 0;
					Tagee.piano_min_key = 200;
					Tagee.piano_max_key = 0;
					for (Track track : sequence.getTracks()) {
						// Tracks are numbered from 1; 2 is the melody and every later track is
						// accompaniment.
						trackNumber++;
						// Reset per track so each accompaniment track starts its search from tick
						// 0.
						backmelody_paststick = -1;
						for (int i = 0; i < track.size(); i++) {
							MidiEvent event = track.get(i);
							MidiMessage message = event.getMessage();
							if (message instanceof ShortMessage) {
								ShortMessage sm = (ShortMessage) message;

								if (sm.getCommand() == ShortMessage.NOTE_ON) {
									int key_note = sm.getData1();
									// track 2 holds the melody
									if (trackNumber == 2) {
										// Note layout: key, offset (0 for melody notes), start
										// tick (replaced by the length on NOTE_OFF), and 0 for
										// melody or 1 for accompaniment.
										int[] melodyNote = new int[]{key_note, 0, (int) event.getTick(), 0};
										ArrayList<int[]> notesAtTick = MyiApplication.sequence_melodysounds.get((int) event.getTick());
										if (notesAtTick == null) {
											ArrayList<int[]> one = new ArrayList<int[]>();
											one.add(melodyNote);
											MyiApplication.sequence_melodysounds.put((int) event.getTick(), one);
											// Set to how many notes the tick already held: 0 here,
											// and the list size before the add below.
											Tagee.past_melody_ticks = 0;
											// temp_sqe maps each key to the start ticks of its
											// still open notes, oldest first; access is
											// synchronized on the map itself.
											synchronized (Tagee.temp_sqe) {
												if (Tagee.temp_sqe.get(key_note) == null) {
													ArrayList<Integer> startTicks = new ArrayList<Integer>();
													startTicks.add((int) event.getTick());
													Tagee.temp_sqe.put(key_note, startTicks);
												} else {
													Tagee.temp_sqe.get(key_note).add((int) event.getTick());
												}
											}
										} else {
											try {
												Tagee.past_melody_ticks = notesAtTick.size();
												notesAtTick.add(melodyNote);
											} catch (Exception e) {
												e.printStackTrace();
											}
											MyiApplication.sequence_melodysounds.put((int) event.getTick(), notesAtTick);
											synchronized (Tagee.temp_sqe) {
												if (Tagee.temp_sqe.get(key_note) == null) {
													ArrayList<Integer> startTicks = new ArrayList<Integer>();
													startTicks.add((int) event.getTick());
													Tagee.temp_sqe.put(key_note, startTicks);
												} else {
													Tagee.temp_sqe.get(key_note).add((int) event.getTick());
												}
											}
										}
									}

									// later tracks are accompaniment, attached to the nearest earlier melody tick
									if (trackNumber > 2) {
										int[] backNote = new int[]{key_note, 0, (int) event.getTick(), 1};
										// The scan stops at the melody tick the previous
										// accompaniment note of this track took: no melody tick lies
										// between that one and the previous note, so it is still
										// the nearest when none follows it. -1 lets tick 0 be taken.
										for (int tick = (int) event.getTick(); tick > backmelody_paststick; tick--) {
											if (MyiApplication.sequence_melodysounds.get(tick) != null) {
												int tickGap = (int) event.getTick() - tick;
												// Offset from the melody tick: the product is cast
												// to int, then divided by 1000000; for example
												// one_ticktime 250000 and a gap of 8 give 2.
												backNote[1] = (int) (Tagee.one_ticktime * tickGap) / 1000000;
												ArrayList<int[]> tickNotes = MyiApplication.sequence_melodysounds.get(tick);
												tickNotes.add(backNote);
												backmelody_paststick = tick - 1;

												break;
											}
										}
									}
								}

								if (sm.getCommand() == ShortMessage.NOTE_OFF) {
									int key_note = sm.getData1();
									if (trackNumber == 2) {

										try {
											int startTick;
											synchronized (Tagee.temp_sqe) {
												// The oldest open start of this key is closed first,
												// so repeated notes of one key pair off in order.
												startTick = (Integer) Tagee.temp_sqe.get(key_note).get(0);
											}
											for (int[] note : MyiApplication.sequence_melodysounds.get(startTick)) {
												if (note[0] == key_note) {
													// Turns the start tick into a length; for example on
													// at 480 and off at 720 gives 240, and
													// getDefaultLengthMap[240] grows by one.
													note[2] = (int) event.getTick() - note[2];
													if(getDefaultLengthMap.get(note[2])!=null){
														getDefaultLengthMap.put(note[2],getDefaultLengthMap.get(note[2])+1);
													}else {
														getDefaultLengthMap.put(note[2],1);
													}
													// Removes one open start for each matching note in
													// that tick's list.
													Tagee.temp_sqe.get(key_note).remove(0);
												}
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									}
								}
							}
						}
					}

					sequencer.close();


		} catch (IOException e) {
			throw new InvalidMidiDataException(e.toString());
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		}
	}

	int ids[];
	int[] grades;
	int[] favorites;
	int[] hots;
	int[] bpms;
	String[] nameids;


}
