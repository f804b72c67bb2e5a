/*
 * Builds a song list from the device's large audio files and, when a row's play button is pressed,
 * loads that song's entry from a local SQLite table, reads a bundled MIDI asset into shared note
 * tables and starts the piano tile screen. onCreate fills mylist through scanAllAudioFiles before
 * onCreateView binds SonglistAdapter, whose getCount depends on it. A click sets the song fields
 * and result_position, then go calls prepare, which parses the MIDI into
 * MyiApplication.sequence_melodysounds and getDefaultLengthMap. go packs those results into an
 * Intent started with request code 0, and onActivityResult uses result_position to read back the
 * new grade.
 */
package com.wy.color.pianoblock;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.MediaStore;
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
import java.util.HashMap;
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

public class FragmentLocalMidi extends FramentBse {
    /**
     * Static, so the list view is shared by every instance and is replaced each time onCreateView
     * runs.
     */
    public static ListView listview;
    public static String nameids[];
    public static int[] favorites;
    int[] ids;
    ArrayList<HashMap<String, Object>> mylist;
    String name;
    int bpm;
    int score;
    int gread;
    int backmelody_paststick;
    String nameid;
    String path;
    /**
     * Row position of the last song started, set in the click handler and read again in
     * onActivityResult to find the row to refresh.
     */
    int result_position;
    int _id;
    /**
     * Counts how many melody notes have each length in ticks, for example {240=12, 480=3}; prepare
     * clears and fills it, and go picks its most frequent key.
     */
    public TreeMap<Integer, Integer> getDefaultLengthMap = new TreeMap<Integer, Integer>();
    int[] hots;
    int[] grades;
    int[] bpms;
    String artist;
    String table = "";
    String[] artist_names;
    String[] song_names;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LLL.d("onCreate-----------FragmentLocalMidi");
        scanAllAudioFiles();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songlist, container, false);
        listview = (ListView) view.findViewById(R.id.songlist);
        listview.setAdapter(new SonglistAdapter(table, 0));


        return view;
    }

    /**
     * Rebuilds mylist from scratch on every call, so calling it twice does not duplicate rows, and
     * returns the same list it stores.
     */
    public ArrayList<HashMap<String, Object>> scanAllAudioFiles() {
        //生成动态数组，加入数据
        mylist = new ArrayList<HashMap<String, Object>>();

        ContentResolver cr = getContext().getContentResolver();
        // Reads every column of external-storage audio, sorted by MediaStore's title_key so rows
        // come out in title order.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");

        LLL.d("query");
        //遍历
        if (cursor.moveToFirst()) {
            LLL.d("moveToFirst");
            while (!cursor.isAfterLast()) {
                LLL.d("isAfterLast");

                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String tilte = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                LLL.d("tilte======" + tilte);
                // The album value is read but not stored in the row map.
                cursor.getString(cursor.getColumnIndexOrThrow("album"));
                String author = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                String url = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
                Long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                // Only files larger than 819,200 bytes (800 × 1024) are kept, so a 500 KB clip is
                // skipped while a 3 MB track is listed.
                if (size > 1024 * 800) {//大于800K

                    // Title and path are stored under two keys each; getView reads only
                    // musicTitle.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("musicId", id);
                    map.put("musicTitle", tilte);
                    map.put("musicFileUrl", url);

                    map.put("music_file_name", tilte);
                    map.put("music_author", author);
                    map.put("music_url", url);
                    map.put("music_duration", duration);
                    mylist.add(map);
                }
                cursor.moveToNext();
            }
        }
        return mylist;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one go passes to startActivityForResult, so this branch handles
        // the return from the tile screen.
        if (requestCode == 0) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME, null);
            String[] strid = {String.valueOf(nameids[result_position])};

            // Looks the song up by its egname taken from nameids at the remembered position, then
            // reads only the gread column of the first row.
            Cursor cursor = db.rawQuery("select * from '" + table + "' where egname=?", strid);

            int columnIndex = cursor.getColumnIndex("gread");
            cursor.moveToFirst();
            int newgread = cursor.getInt(columnIndex);
            grades[result_position] = newgread;
            cursor.close();
            db.close();
            LLL.d("grades[result_position]====" + grades[result_position]);
            // Converts the adapter position into a child index among the visible rows, for example
            // position 12 with first visible 10 gives child 2, and calls getView on that child to
            // rebind it in place.
            View view = listview.getChildAt(result_position - listview.getFirstVisiblePosition());
            listview.getAdapter().getView(result_position, view, listview);
        }
    }

    /**
     * Adapter over the fragment's mylist; the constructor arguments are not stored.
     */
    public class SonglistAdapter extends BaseAdapter {
        private LayoutInflater mInflater;


        public SonglistAdapter(String table, int i) {
            mInflater = LayoutInflater.from(getContext());

        }


        @Override
        public int getCount() {
            return mylist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Standard holder pattern: a new row view is inflated and its subviews looked up once,
            // then recycled rows reuse the holder kept in the view's tag.
            ViewHolder holder = null;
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
                // gradeviewLIST keeps the three grade images in order 1, 2, 3, matching the
                // position argument of getsourimgid.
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

            // Rows are numbered from 1, so position 0 shows "1.".
            holder.song_num.setText(String.valueOf(position + 1) + ".");
            holder.song_name.setText((String) mylist.get(position).get("musicTitle"));
            // The listener is attached again on every bind so a recycled row always starts the
            // song at its current position.
            holder.begin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    String[] args = new String[1];
                    // The database row is found through ids at this position, not through the
                    // musicId stored in mylist.
                    args[0] = Integer.valueOf(ids[position]).toString();
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME, null);

                    Cursor cursor = db.rawQuery("select * from '" + table + "' where _id=?", args);

                    if (cursor != null) {
                        //移动到查询结果的第一行
                        cursor.moveToFirst();


                        score = cursor.getInt(cursor.getColumnIndex("score"));
                        gread = cursor.getInt(cursor.getColumnIndex("gread"));
                        bpm = cursor.getInt(cursor.getColumnIndex(""));
                        nameid = cursor.getString(cursor.getColumnIndex("egname"));
                        name = cursor.getString(cursor.getColumnIndex(MyiApplication.loacle_language));
                        _id = cursor.getInt(cursor.getColumnIndex(""));
                        // Recorded before go starts the tile screen so onActivityResult knows
                        // which row to update.
                        result_position = position;

                        artist = cursor.getString(cursor.getColumnIndex("ARTIST"));
                        String real_table = table;
                        // Rows of the favoritesongs table name their source table in the tablename
                        // column, and that table name is used to build the asset path.
                        if (table.equals("favoritesongs")) real_table = cursor.getString(cursor.getColumnIndex("tablename"));
                        path = "songs/" + real_table + "/" + artist + "/" + nameid + "";
                        // go runs prepare synchronously on this click, so the whole MIDI file is
                        // parsed before the next activity starts.
                        go();
                        db.execSQL("update hh set ll='" + MyiApplication.encryptmd5(String.valueOf(MyiApplication.life_num), 1) + "' where _id=0");
                        MyiApplication.savelife_gold(String.valueOf(MyiApplication.life_num), 3);


                        cursor.close();
                        db.close();

                    } else {
                        Toast.makeText(getContext(), "sorry,error", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return convertView;
        }

        /**
         * Chooses the image for grade slot position 1–3 from a grade of 0–6: grades 1–3 fill
         * diamonds and grades 4–6 fill crowns. For example grade 2 gives yellow at positions 1 and
         * 2 and gray at 3, and grade 1 at position 2 hits the first branch and is gray. Any grade
         * outside the listed cases, such as 7, returns 0.
         */
        private int getsourimgid(int grade, int position) {
            LLL.d("grade====" + grade + "" + position);
            if (grade == 0 || (grade == 1 && grade != position))
                return R.drawable.diamondgray;
            else if (grade == 1 && position == 1)
                return R.drawable.diamondyel;
            else if (grade == 2 && position == 1)
                return R.drawable.diamondyel;
            else if (grade == 2 && position == 2) {
                LLL.d("return R.drawable.diamondyel;====");
                return R.drawable.diamondyel;
            } else if (grade == 2 && position == 3)
                return R.drawable.diamondgray;
            else if (grade == 3)
                return R.drawable.diamondyel;
            else if (grade == 4 & position == 1)
                return R.drawable.crownyel;
            else if (grade == 4 & position == 2)
                return R.drawable.crowngray;
            else if (grade == 4 & position == 3)
                return R.drawable.crowngray;
            else if (grade == 5 && position == 1)
                return R.drawable.crownyel;
            else if (grade == 5 && position == 2)
                return R.drawable.crownyel;
            else if (grade == 5 && position == 3)
                return R.drawable.crowngray;
            else if (grade == 6)
                return R.drawable.crownyel;
            else {
                LLL.d("return 0;====");
                return 0;
            }
        }
    }

    public final class ViewHolder {
        public TextView song_num;
        public TextView song_name;
        public TextView hot;
        public TextView artist_name;
        public ImageView gradeView1;
        public ImageView gradeView2;
        public ImageView gradeView3;
        public ArrayList<ImageView> gradeviewLIST = new ArrayList<>();
        public ImageView favorite;
        public Button begin;


    }

    /**
     * Parse errors from prepare are caught here, so a bad MIDI file only prints a stack trace and
     * the tile screen is not started.
     */
    private void go() {

        try {
            prepare(path);
            Intent intent = new Intent(getActivity(), ActivityTilesAnimPiano.class);
            Bundle bundle = new Bundle();
            int maxNum = 0;
            int minnum = 300;
            List<ArrayList<int[]>> sourceMelodyMusic = new ArrayList<>();
            // the most frequent note length becomes the minimum tile length
            for (Map.Entry<Integer, Integer> entry : getDefaultLengthMap.entrySet()) {
                if (entry.getValue() > maxNum) {
                    maxNum = entry.getValue();
                    minnum = entry.getKey();
                }
            }
            // Each melody tick's block list becomes one element, so the receiving screen gets a
            // list of chords of int[] blocks.
            for (Map.Entry<Integer, ArrayList<int[]>> entry : MyiApplication.sequence_melodysounds.entrySet())
                sourceMelodyMusic.add(entry.getValue());
            bundle.putSerializable("serial_melody", (Serializable) sourceMelodyMusic);
            bundle.putSerializable("name", name);
            bundle.putSerializable("nameid", nameid);
            bundle.putSerializable("table", table);
            bundle.putSerializable("mini_tileslength", minnum);
            intent.putExtras(bundle);
            intent.putExtra("", _id);
            intent.putExtra("", bpm);

            intent.putExtra("score", score);
            intent.putExtra("gread", gread);

            // Request code 0 ties this launch to the grade refresh in onActivityResult.
            startActivityForResult(intent, 0);

        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads the asset at path fully, restores its bytes, and rebuilds the shared note tables. Each
     * melody block is {key, deviation, start tick, flag}; after its note-off, slot 2 holds the
     * note length instead.
     */
    private void prepare(String path) throws InvalidMidiDataException {

        try {
            InputStream in = getResources().getAssets().open(path);

            // The buffer is sized from available() and filled with a single read call.
            byte[] data_pre = new byte[in.available()];
            in.read(data_pre);
            in.close();
            // the asset is stored with every byte inverted
            for (int i = 0; i < data_pre.length; i++) {
                data_pre[i] = (byte) (data_pre[i] ^ 0xFF);

            }

            InputStream temp = new ByteArrayInputStream(data_pre);

            Arrays.asList(Tagee.source_pianikey_black);
            Arrays.asList(Tagee.source_pianikey_white);
            // Failures from the MIDI parser come back as InvalidMidiDataException; IOExceptions
            // are rethrown as that type below, so go handles both the same way.
            Sequence sequence = MidiSystem.getSequence(temp);
            Sequencer sequencer = MidiSystem.getSequencer();
            sequencer.open();

            // The shared tables are static, so each must be reset here or notes from the previous
            // song would stay mixed into this one.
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
            Tagee.bpm = 0;
            Tagee.piano_min_key = 200;
            Tagee.piano_max_key = 0;

            int tracknum = 0;
            for (int i = 0; i < sequence.getTracks().length; i++) { // 第i轨道

                Track track = sequence.getTracks()[i]; // 第i轨道

                // tracknum counts from 1, so tracknum == 2 is the second track in the file,
                // treated as the melody, and every later track is treated as backing.
                tracknum++;
                // Reset per track so each backing track's nearest-tick search starts with no lower
                // bound.
                backmelody_paststick = -1;
                for (int j = 0; j < track.size(); j++) { // 读取曲子的各个音

                    MidiEvent midiEvent = track.get(j); // 取得第j音

                    MidiMessage midiMessage = midiEvent.getMessage();

                    if (midiMessage instanceof ShortMessage) { // 是否为标准MIDI事件信息（ShortMessage）

                        ShortMessage shortMessage = (ShortMessage) midiMessage;

                        // Command 144 is the MIDI note-on status for the event's channel and data1
                        // is the key number.
                        if (shortMessage.getCommand() == 144) { // 是否为音符开（note on event）
                            int key = shortMessage.getData1();
                            // 音符

                            if (tracknum == 2) {
                                LLL.d("");
                                LLL.d("----------key====" + key);
                                LLL.d("----------(int)midiEvent.getTick()====" + (int) midiEvent.getTick());
                                int block[] = {key, 0, (int) midiEvent.getTick(), 0};

                                // Notes that begin on the same tick share one list, so a chord of
                                // three keys at tick 960 becomes one entry holding three blocks.
                                ArrayList<int[]> touchinfo = MyiApplication.sequence_melodysounds.get((int) midiEvent.getTick());
                                if (touchinfo == null) {
                                    touchinfo = new ArrayList();
                                    touchinfo.add(block);
                                    MyiApplication.sequence_melodysounds.put((int) midiEvent.getTick(), touchinfo);
                                    Tagee.past_melody_ticks = 0;
                                    // temp_sqe keeps, per key, a first-in first-out list of start
                                    // ticks still waiting for their note-off.
                                    synchronized (Tagee.temp_sqe) {
                                        if (Tagee.temp_sqe.get(key) == null) {
                                            ArrayList begin_ticks = new ArrayList();
                                            begin_ticks.add((int) midiEvent.getTick());
                                            Tagee.temp_sqe.put(key, begin_ticks);
                                        } else
                                            Tagee.temp_sqe.get(key).add((int) midiEvent.getTick());
                                    }

                                } else {
                                    try {
                                        Tagee.past_melody_ticks = touchinfo.size();
                                        touchinfo.add(block);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    MyiApplication.sequence_melodysounds.put((int) midiEvent.getTick(), touchinfo);
                                    synchronized (Tagee.temp_sqe) {
                                        if (Tagee.temp_sqe.get(key) == null) {
                                            ArrayList begin_ticks = new ArrayList();
                                            begin_ticks.add((int) midiEvent.getTick());
                                            Tagee.temp_sqe.put(key, begin_ticks);
                                        } else
                                            Tagee.temp_sqe.get(key).add((int) midiEvent.getTick());
                                    }
                                }
                            }


                            if (tracknum > 2) {

                                int temp_block[] = {key, 0, (int) midiEvent.getTick(), 1};


                                // Walks back from this note's tick to the closest earlier or equal
                                // tick with melody notes, and attaches this backing note there
                                // with flag 1.
                                for (int tick = (int) midiEvent.getTick(); tick > backmelody_paststick; tick--) {

                                    if (MyiApplication.sequence_melodysounds.get(tick) != null) {
                                        int deviation = (int) midiEvent.getTick() - tick;
                                        // The tick distance, for example 480 − 460 = 20 ticks, is
                                        // multiplied by Tagee.one_ticktime, truncated to int and
                                        // integer-divided by 1,000,000.
                                        deviation = (int) (Tagee.one_ticktime * deviation) / 1000000;
                                        temp_block[1] = deviation;
                                        MyiApplication.sequence_melodysounds.get(tick).add(temp_block);
                                        // Next searches on this track stop at the matched tick, so
                                        // later backing notes attach to this melody tick or a
                                        // later one.
                                        backmelody_paststick = tick - 1;
                                        break;
                                    }
                                }

                            }

                        }
                        // Command 128 is MIDI note-off; only the melody track's note-offs are
                        // processed.
                        if (shortMessage.getCommand() == 128) {
                            int key = shortMessage.getData1();
                            try {
                                LLL.d("-------------------------------------OFFF");
                                LLL.d("----------key====" + key);
                                if (tracknum == 2) {
                                    int startTick;
                                    synchronized (Tagee.temp_sqe) {
                                        // The oldest pending start for this key is paired with
                                        // this note-off, so repeated presses of one key close in
                                        // order.
                                        startTick = (Integer) Tagee.temp_sqe.get(key).get(0);
                                    }

                                    LLL.d("-----------begigdventstick=====" + startTick);
                                    ArrayList<int[]> temp_blocks = MyiApplication.sequence_melodysounds.get(startTick);
                                    for (int[] block : temp_blocks) {

                                        LLL.d("----------block[0]====" + block[0]);
                                        if (block[0] == key) {
                                            LLL.d("----------(int)midiEvent.getTick()====" + (int) midiEvent.getTick());
                                            LLL.d("----------block[2]====" + block[2]);
                                            // Turns the stored start tick into a length, for
                                            // example on at 960 and off at 1200 gives 240, which
                                            // is then counted in getDefaultLengthMap.
                                            block[2] = (int) midiEvent.getTick() - block[2];
                                            LLL.d("" + block[2]);
                                            if (getDefaultLengthMap.get(block[2]) != null) {

                                                getDefaultLengthMap.put(block[2], getDefaultLengthMap.get(block[2]) + 1);
                                            } else {
                                                getDefaultLengthMap.put(block[2], 1);
                                            }
                                            LLL.d("" + block[2]);
                                            // Removing the matched start lets the next note-off of
                                            // this key pair with the next pending start.
                                            Tagee.temp_sqe.get(key).remove(0);
                                        } else {
                                            LLL.d("----******************************************************************************");

                                        }

                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            sequencer.close();

        } catch (IOException e) {
            // Converted so go's single catch also handles a missing or unreadable asset.
            throw new InvalidMidiDataException(e.toString());

        } catch (MidiUnavailableException e) {
            e.printStackTrace();

        }

    }
}
