/*
 * Shows a scrollable song list read from a local SQLite database and launches a tile game for the
 * chosen song. The adapter's constructor loads every row of the table into parallel arrays indexed
 * by list position, and getView binds those arrays to recycled rows. Tapping play reloads the row
 * by _id into fragment fields. go then calls prepare, which decodes the song asset into shared
 * note maps, and starts the game screen for a result. When that screen closes, onActivityResult
 * reloads the row's grade; favourite taps update the database and the array together and then
 * rebind the row.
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

public class FragmentSongListAll extends FramentBse{
    /**
     * Name of the database table that every query here reads and updates; when it equals
     * "favoritesongs", the play handler takes the asset folder from the row's tablename column
     * instead.
     */
    String table="pganqia";
    int[] hots;
    /**
     * Counts how many melody notes have each length in ticks, filled by prepare on note-off
     * events; go picks the most frequent length as the default tile length, and the TreeMap keeps
     * lengths in ascending order.
     */
    public TreeMap<Integer,Integer> getDefaultLengthMap =new TreeMap();
    String name;
    int[] bpms;
    float velocity_f;
    int score, gread;
    int bpm;
    int _id;
    String nameid, path;
    String artist;
    /**
     * List position of the last song started, so onActivityResult knows which row's grade to
     * reload.
     */
    int result_position;
    /**
     * Lower bound of the backward search that hangs background notes on melody ticks; prepare
     * resets it to -1 at the start of each track.
     */
    int backmelody_paststick;
    public static int[] favorites;

    /**
     * Parallel per-row arrays filled by the adapter constructor; index i of every array describes
     * list position i.
     */
    String[] song_names;
    int[] grades;
    String[] artist_names;
    int[] ids;
    public static String[] nameids;
    /**
     * Held in a static field and used again by onActivityResult and the favourite handler to find
     * and rebind an on-screen row.
     */
    public static ListView listview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_songlist,container,false);
        listview =view.findViewById(R.id.songlist);
                // Building the adapter runs the whole table query synchronously, so the arrays
                // exist before the list first calls getCount.
                listview.setAdapter(new SonglistAdapter(table, 0));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 0 is the one go passes to startActivityForResult, so this runs after the
        // game screen closes, whatever resultCode it returns.
        if(requestCode==0){
            String DB_PATH=this.getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME;
            SQLiteDatabase database= SQLiteDatabase.openOrCreateDatabase(DB_PATH,null);
            Cursor cursor_gread=database.rawQuery("select * from '"+table+"' where egname=?",new String[]{String.valueOf(nameids[result_position])});
            int colum_gread=cursor_gread.getColumnIndex("gread");
            // moveToFirst expects the row to still exist; getInt then reads the grade the game
            // screen may have written.
            cursor_gread.moveToFirst();
            int tmp_gread=cursor_gread.getInt(colum_gread);
            grades[result_position]=tmp_gread;
            cursor_gread.close();
            database.close();
            // Child indexes count from the first visible row: with result_position 12 and first
            // visible position 10 the child is index 2. Passing that view back to getView rebinds
            // it in place and redraws its grade icons.
            View view=listview.getChildAt(result_position-listview.getFirstVisiblePosition());
            listview.getAdapter().getView(result_position,view,listview);
        }
    }
    public class SonglistAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(getContext());

        public int getCount() {
            // The row count comes from the arrays filled in the constructor, since the cursor is
            // already closed by then.
            return song_names.length;
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reads the whole table once, in cursor order, into the outer class's arrays; all arrays
         * get the same length so one position indexes them together.
         */
        public SonglistAdapter(String tablename, int tags) {
            String DB_PATH=FragmentSongListAll.this.getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME;
            SQLiteDatabase database=SQLiteDatabase.openOrCreateDatabase(DB_PATH,null);
            Cursor cursor= database.rawQuery("select * from '"+tablename+"'",null);
            if(cursor!=null){
                // Song and artist names come from a column named by
                // MyiApplication.loacle_language, so the displayed language follows that value.
                int colum_song_name = cursor.getColumnIndex(MyiApplication.loacle_language);
                int colum_artist_id = cursor.getColumnIndex("ARTIST");
                int colum_score = cursor.getColumnIndex("score");
                int colum_degree = cursor.getColumnIndex("degree");
                int colum_favorite = cursor.getColumnIndex("favorite");
                int colum_gread=cursor.getColumnIndex("gread");
                int colum_bpm=cursor.getColumnIndex("bpm");
                int colum_hot=cursor.getColumnIndex("hot");
                int colum_nameid=cursor.getColumnIndex("egname");
                song_names = new String[cursor.getCount()];
                artist_names = new String[cursor.getCount()];
                favorites=new int[cursor.getCount()];
                hots=new int[cursor.getCount()];
                grades=new int[cursor.getCount()];
                ids = new int[cursor.getCount()];
                nameids = new String[cursor.getCount()];
                bpms =new int[cursor.getCount()];
                // The loop runs cursor.getCount() times and advances once per pass, so row i of
                // the query lands at index i of every array.
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.moveToNext()) {
                        ids[i] =cursor.getInt(cursor.getColumnIndex("_id"));
                        String song_name = cursor.getString(colum_song_name);
                        song_names[i] = song_name;
                        String artist_id = cursor.getString(colum_artist_id);//获取艺人id
                        // One extra query per song looks up the artist's display name by ARTISTID;
                        // moveToFirst expects a matching artist row.
                        Cursor cursor_artist_name = database.rawQuery("select * from artist"+ " where ARTISTID" + "=?", new String[]{artist_id});
                        cursor_artist_name.moveToFirst();
                        int colum_artist_name = cursor_artist_name.getColumnIndex(MyiApplication.loacle_language);
                        String artist_name = cursor_artist_name.getString(colum_artist_name);//获取艺人名
                        artist_names[i] = artist_name;
                        cursor_artist_name.close();
                        nameids[i]=cursor.getString(colum_nameid);
                        int grade=cursor.getInt(colum_gread);
                        grades[i]=grade;
                        int favorite=cursor.getInt(colum_favorite);
                        favorites[i]=favorite;
                        bpms[i]=cursor.getInt(colum_bpm);
                       int hot=cursor.getInt(colum_hot);
                        hots[i]=hot;
                    }
                }
                cursor.close();
                database.close();
            }
        }
        // 成绩1-3点亮对应数量的钻石，4-6点亮（成绩-3）个皇冠
        private int getsourimgid(int gread_db, int slot) {
            if (gread_db == 0 || gread_db == 1 && gread_db != slot) {
                return R.drawable.diamondgray;
            }
            else if (gread_db == 1 && slot == 1) {
                return R.drawable.diamondyel;
            }
            else if (gread_db == 2 && slot == 1) {
                return R.drawable.diamondyel;
            }
            else if (gread_db == 2 && slot == 2) {
                return R.drawable.diamondyel;
            }
            else if (gread_db == 2 && slot == 3) {
                return R.drawable.diamondgray;
            }
            else if (gread_db == 3 ) {
                return R.drawable.diamondyel;
            }
            else if (gread_db == 4 && slot == 1) {
                return R.drawable.crownyel;
            }
            else if (gread_db == 4 && slot == 2) {
                return R.drawable.crowngray;
            }
            else if (gread_db == 4 && slot == 3) {
                return R.drawable.crowngray;
            }
            else if (gread_db == 5 && slot == 1) {
                return R.drawable.crownyel;
            }
            else if (gread_db == 5 && slot == 2) {
                return R.drawable.crownyel;
            }
            else if (gread_db == 5 && slot == 3) {
                return R.drawable.crowngray;
            }
            else if(gread_db==6){
                return R.drawable.crownyel;
            }
            return 0;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated and its child views cached in a
         * ViewHolder set as its tag, while a recycled row reuses them. Each call rebinds text,
         * icons and both click listeners, so the listeners capture the current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_songlist_item, null);
                convertView.setClickable(true);
                holder.song_num = convertView.findViewById(R.id.song_num);
                holder.song_num.setTypeface(MyiApplication.typeFace);
                holder.song_name = convertView.findViewById(R.id.songname);
                holder.song_name.setTypeface(MyiApplication.typeFace);
                holder.artist_name = convertView.findViewById(R.id.artistname);
                holder.artist_name.setTypeface(MyiApplication.typeFace);
                holder.hot=convertView.findViewById(R.id.hotview);
                holder.favorite=convertView.findViewById(R.id.favourite);
                holder.gradeView1 = convertView.findViewById(R.id.achieve_1);
                // gradeviewLIST holds the same three icons in slot order.
                holder.gradeviewLIST.add( holder.gradeView1);
                holder.gradeView2 = convertView.findViewById(R.id.achieve_2);
                holder.gradeviewLIST.add( holder.gradeView2);
                holder.gradeView3 = convertView.findViewById(R.id.achieve_3);
                holder.gradeviewLIST.add( holder.gradeView3);
                holder.begin=convertView.findViewById(R.id.sonlist_play);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Numbering is 1-based: position 0 shows "1.".
            holder.song_num.setText(String.valueOf(position + 1)+".");
            holder.song_name.setText(song_names[position]);
            holder.artist_name.setText(artist_names[position]);
           // A favorite value of 1 shows like_2; any other value shows like_1.
           if(favorites[position]==1){
                holder.favorite.setBackgroundResource(R.drawable.like_2);
            }
            else{
               holder.favorite.setBackgroundResource(R.drawable.like_1);
            }
            if(hots[position]==1){
                holder.hot.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the label's space, so the row layout does not shift between hot
                // and other songs.
                holder.hot.setVisibility(View.INVISIBLE);
            }

            holder.gradeView1.setBackgroundResource(getsourimgid(grades[position],1));
            holder.gradeView2.setBackgroundResource(getsourimgid(grades[position],2));
            holder.gradeView3.setBackgroundResource(getsourimgid(grades[position],3));
            holder.begin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is looked up again by _id so the game receives the database's
                    // current score and grade rather than the cached arrays.
                    String args[] = {(Integer.valueOf(ids[position])).toString()};
                    String DB_PATH = FragmentSongListAll.this.getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME;
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                    Cursor cursor = database.rawQuery("select * from '" + table + "'" + " where _id=?", args);
                    if (cursor != null) {
                        //获取索引
                        cursor.moveToFirst();
                        int colum_score = cursor.getColumnIndex("score");
                        int colum_gread = cursor.getColumnIndex("gread");
                        int colum_bpm = cursor.getColumnIndex("bpm");
                        int colum_nameid = cursor.getColumnIndex("egname");
                        int colum_name = cursor.getColumnIndex(MyiApplication.loacle_language);
                        int colum_id = cursor.getColumnIndex("_id");
                        int colum_velocity = cursor.getColumnIndex("velocity");
                        score = cursor.getInt(colum_score);
                        gread = cursor.getInt(colum_gread);
                        bpm = cursor.getInt(colum_bpm);
                        nameid = cursor.getString(colum_nameid);
                        name = cursor.getString(colum_name);
                        _id = cursor.getInt(colum_id);
                        String velocity = cursor.getString(colum_velocity);
                        // The velocity column is read as text; Float.valueOf throws
                        // NumberFormatException if it is not a number.
                        velocity_f = Float.valueOf(velocity);
                        // Remembered so onActivityResult refreshes this row after the game
                        // returns.
                        result_position = position;
                        int colum_artist = cursor.getColumnIndex("ARTIST");
                        artist = cursor.getString(colum_artist);
                        String realtable=table;
                        // Rows of favoritesongs name their source table in the tablename column,
                        // so the asset path points at the song's own folder: songs/<table>/<ARTIST
                        // value>/<egname>.mkd.
                        if(table.equals("favoritesongs")){
                            int colum_tablename =cursor.getColumnIndex("tablename");
                            realtable=cursor.getString(colum_tablename);
                        }
                        path = "songs/" + realtable + "/" + artist + "/" + nameid + ".mkd";
                        // go reads the fields assigned just above, so they must be set before this
                        // call.
                        go();
                        cursor.close();
                        database.close();
                    } else {
                        Toast.makeText(FragmentSongListAll.this.getContext(), "sorry,error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String DB_PATH = FragmentSongListAll.this.getContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.DB_NAME;
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                    // Value 0 becomes 1 and any other value becomes 0; the UPDATE and the array
                    // change together so the redrawn row matches the database.
                    if (favorites[position] == 0) {
                        String s = "update '" + table + "' set favorite = 1 where egname = ?";
                        database.execSQL(s, new Object[]{nameids[position]});
                        favorites[position] = 1;
                    } else {
                        String s = "update '" + table + "' set favorite = 0 where egname = ?";
                        database.execSQL(s, new Object[]{nameids[position]});
                        favorites[position] = 0;
                    }
                    database.close();
                    // Same in-place rebind as onActivityResult: the child index is relative to the
                    // first visible row.
                    View view_item=listview.getChildAt(position-listview.getFirstVisiblePosition());
                    listview.getAdapter().getView(position,view_item,listview);
                }
            });
            return convertView;
        }
    }
    /**
     * Cached child views of one list row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    public final class ViewHolder {
        public ArrayList<ImageView> gradeviewLIST=new ArrayList<>();
        public TextView song_num;
        public TextView song_name;
        public TextView artist_name;
        public ImageView favorite;
        public ImageView gradeView1;
        public ImageView gradeView2;
        public ImageView gradeView3;
        public TextView hot;
        public Button begin;
    }
    /**
     * Parses the chosen song, then opens the game screen. A MIDI parse error or an unreadable song
     * asset is only logged, and then no activity starts.
     */
    private void go(){
        // prepare must finish first: it fills getDefaultLengthMap and
        // MyiApplication.sequence_melodysounds, which are read below.
        try {
            prepare(path);
            Intent intent;
            // selectINSTM values 1 and 2 open ActivityTilesAnimClsssicGut; every other value opens
            // ActivityTilesAnimPiano.
            if (MyiApplication.selectINSTM==1||MyiApplication.selectINSTM==2)
            {
                intent = new Intent(getActivity(), ActivityTilesAnimClsssicGut.class);
            }
            else {
                intent = new Intent(getActivity(), ActivityTilesAnimPiano.class);
            }
            Bundle bundle = new Bundle();
            List list=new ArrayList();
            // Picks the most frequent note length; the strict > keeps the first of equal counts,
            // which is the shortest length because the TreeMap iterates ascending. Example:
            // {120:5, 240:5, 480:2} gives 120. With no counted notes the length stays 300.
            int max_count = 0,tileslength=300;
            for(Map.Entry<Integer,Integer> entry:getDefaultLengthMap.entrySet()){
                if(entry.getValue()>max_count){
                    max_count=entry.getValue();
                    tileslength=entry.getKey();
                }
            }
            // Each value is the list of note arrays at one tick; they are passed in the map's
            // iteration order, without their tick keys.
            for(Map.Entry entry:MyiApplication.sequence_melodysounds.entrySet()){
                list.add((ArrayList)entry.getValue());
            }
            bundle.putSerializable("serial_melody", (Serializable) list);
            bundle.putSerializable("name",name);
            bundle.putSerializable("nameid",nameid);
            bundle.putSerializable("table",table);
            bundle.putSerializable("mini_tileslength",tileslength);
            intent.putExtras(bundle);
            intent.putExtra("_id",_id);
            intent.putExtra("velocity_f",velocity_f);
            intent.putExtra("bpm",bpm);
            intent.putExtra("score",score);
            intent.putExtra("gread",gread);
            // Request code 0 brings control back to onActivityResult when the game screen
            // finishes.
            startActivityForResult(intent,0);
        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes the song asset into shared note structures. IOException is rethrown as
     * InvalidMidiDataException so go's single catch covers both failures.
     */
    private void prepare( String pathname) throws InvalidMidiDataException {
        try {InputStream inputStream = getResources().getAssets().open(pathname);
        // The buffer is sized from available() and filled by a single read call.
        byte[] bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        inputStream.close();
        // 资源文件按位取反存储
        for (int i = 0; i < bytes.length; i++) {
            // Example: 0x0F becomes 0xF0; the mask and the byte cast keep the result within one
            // byte.
            bytes[i] = (byte) (~bytes[i] & 0xFF);
        }
        inputStream = new ByteArrayInputStream(bytes);
        Arrays.asList(Tagee.source_pianikey_black);
        Arrays.asList(Tagee.source_pianikey_white);
            Sequence sequence=MidiSystem.getSequence(inputStream);
            Sequencer sequencer = MidiSystem.getSequencer();
            sequencer.open();
            // Shared maps and Tagee fields are reset before every parse so a previous song's
            // notes, tempo data and key range do not carry over.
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
            Tagee.bpm = 0f;
            Tagee.piano_min_key = 200;
            Tagee.piano_max_key = 0;
            // Tracks are counted from 1: notes in track 2 build the melody, notes in tracks 3 and
            // later become background notes, and notes in track 1 are ignored. Tracks are visited
            // in order, so every melody tick exists before any background search runs.
            int trackNumber = 0;
            for (Track track : sequence.getTracks()) {
                trackNumber++;
                backmelody_paststick = -1;
                for (int i = 0; i < track.size(); i++) {
                    MidiEvent event = track.get(i);
                    MidiMessage message = event.getMessage();
                    if (message instanceof ShortMessage) {
                        ShortMessage sm = (ShortMessage) message;
                        // 0x90 and 0x80 are the MIDI note-on and note-off commands; getData1 gives
                        // the key number.
                        if (sm.getCommand() == 0x90) {
                            int key = sm.getData1();
                            if (trackNumber == 2) {
                                // note[0] holds the key, note[2] holds the start tick until the
                                // matching note-off rewrites it as a length, and note[3] set to 0
                                // marks a melody note.
                                int note[] = {key, 0, (int) event.getTick(), 0};//0是col,1.是音程，2是tick
                                // Notes are grouped by start tick: the first note at a tick
                                // creates its list, and later notes at the same tick are appended
                                // to it.
                                ArrayList notesAtTick = MyiApplication.sequence_melodysounds.get((int) event.getTick());
                                if (notesAtTick == null) {//每一个有note的tick键，由多个有序的尺寸刚好的数组合成集合构成值
                                    ArrayList array_tmp = new ArrayList();
                                    array_tmp.add(note);
                                    MyiApplication.sequence_melodysounds.put((int) event.getTick(), array_tmp);
                                    // past_melody_ticks records how many notes were already at
                                    // this tick before this one: 0 for a new tick, otherwise the
                                    // list size before the append.
                                    Tagee.past_melody_ticks = 0;
                                    // temp_sqe keeps, for each key, a queue of start ticks not yet
                                    // closed by a note-off; access is synchronized on the map
                                    // itself.
                                    synchronized (Tagee.temp_sqe) {
                                        if (Tagee.temp_sqe.get(key) == null) {
                                            ArrayList<Integer> temp = new ArrayList<>();
                                            temp.add((int) event.getTick());
                                            Tagee.temp_sqe.put(key, temp);
                                        } else {
                                            Tagee.temp_sqe.get(key).add((int) event.getTick());
                                        }
                                    }
                                } else {
                                    try {
                                        Tagee.past_melody_ticks = notesAtTick.size();
                                        notesAtTick.add(note);
                                    } catch (Exception e){e.printStackTrace();}
                                    MyiApplication.sequence_melodysounds.put((int) event.getTick(), notesAtTick);
                                    synchronized (Tagee.temp_sqe) {
                                        if (Tagee.temp_sqe.get(key) == null) {
                                            ArrayList<Integer> temp = new ArrayList<>();
                                            temp.add((int) event.getTick());
                                            Tagee.temp_sqe.put(key, temp);
                                        } else {
                                            Tagee.temp_sqe.get(key).add((int) event.getTick());
                                        }
                                    }
                                }
                            }
                            if (trackNumber > 2) {
                                // Same layout with flag 1 in the last slot, which marks a
                                // background note. Here note[2] keeps the note's absolute start
                                // tick.
                                int note[] = {key, 0, (int) event.getTick(), 1};
                                // 挂到之前最近的主旋律tick上
                                for (int tick = (int) event.getTick(); tick > backmelody_paststick; tick--) {
                                    if (MyiApplication.sequence_melodysounds.get(tick) != null) {
                                        // minus_tick is how far this note starts after the melody
                                        // tick it attaches to.
                                        int minus_tick = (int) event.getTick() - tick;
                                        // note[1] is the gap back to the melody tick, scaled by
                                        // one_ticktime. The cast applies to the product before the
                                        // integer division, which then truncates: a product of
                                        // 2,500,000 gives 2.
                                        note[1] = (int) (minus_tick * Tagee.one_ticktime) / 1000000;
                                        MyiApplication.sequence_melodysounds.get(tick).add(note);
                                        // Setting the bound to tick - 1 lets later notes in this
                                        // track attach to the same melody tick but never to an
                                        // earlier one.
                                        backmelody_paststick = tick - 1;
                                        break;
                                    }
                                }
                            }
                        } else if (sm.getCommand() == 0x80) {
                            int key = sm.getData1();
                            if (trackNumber == 2) {
                                try {
                                    int start_ticks;
                                    synchronized (Tagee.temp_sqe) {
                                        // Takes the oldest open start tick for this key, so
                                        // repeated presses of one key are paired in order. With no
                                        // open start, get returns null and the resulting exception
                                        // is caught and logged below.
                                        start_ticks = (Integer) Tagee.temp_sqe.get(key).get(0);
                                    }
                                    ArrayList<int[]> ktemp = MyiApplication.sequence_melodysounds.get(start_ticks);
                                    for (int[] k : ktemp) {
                                        if (k[0] == key) {//找按键音
                                            // Converts the start tick into a length: a start of
                                            // 960 and a note-off at 1200 give 240, which is then
                                            // counted in getDefaultLengthMap.
                                            k[2] = (int) event.getTick() - k[2];//tick长度转换
                                            //统计默认的block长度
                                            if (getDefaultLengthMap.get(k[2]) != null) {
                                                getDefaultLengthMap.put(k[2], getDefaultLengthMap.get(k[2]) + 1);
                                            } else {
                                                getDefaultLengthMap.put(k[2], 1);
                                            }
                                            // Removes the start tick just consumed so the next
                                            // note-off for this key pairs with the following one.
                                            Tagee.temp_sqe.get(key).remove(0);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            sequencer.close();
        } catch (IOException e) {
            // The IOException's text becomes the message of the InvalidMidiDataException that go
            // catches.
            throw new InvalidMidiDataException(e.toString());
        } catch (MidiUnavailableException e) {
            // Only logged: prepare then returns normally and go goes on to start the game screen.
            e.printStackTrace();
        }
    }
}
