/*
 * Shows a scrolling list of songs from the pganqia table of the app's song database, each row with
 * a song name plus play and practice buttons. The adapter's constructor reads every row with no
 * below 60 into parallel arrays of names, artists and egname values, all indexed by list position,
 * and getView reads those arrays by position. The list's first visible position is saved to
 * preferences whenever scrolling stops and restored in the next onCreateView. Play hands an asset
 * URI to WaitDialogLauncher, while practice hands the path to PracticeLauncher; both build the
 * path from artist and egname.
 */
package app.ui.songlist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.piano.ui.MidiFileLoader;
import app.util.DebugLogger;
import app.util.WaitDialogLauncher;

import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.R;

public class PganqiaListFragment extends BaseFragment{
    /**
     * Static, so it refers to the list in the most recently created view; the scroll listener and
     * the row refresh both read it.
     */
    public static ListView listView;
    public String[] cnNames;
    public String[] artists;
    public static String[] egNames;
    public String currentTitle;
    public String songPath;
    public String artist;
    public static int[] favoriteFlags;
    public int songCount; // 存储数据库中的旋律总数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pg_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.dlist);
        SongListAdapter adapter = new SongListAdapter(this.getActivity(),1);
        listView.setAdapter(adapter);
        // The stored value is a row position, not a pixel offset, so setSelection puts that row at
        // the top. With nothing saved yet it is 0, the first row.
        int restoredScrollY = MyiApplication.preferences.getInt("studylistscrolledY", 0);
        listView.setSelection(restoredScrollY);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 停止滚动时，保存滚动位置为SharedPreferences
                        int scrolledY = listView.getFirstVisiblePosition();
                        // The key must match the one read in onCreateView. commit writes
                        // synchronously on the UI thread, once each time scrolling settles.
                        MyiApplication.editor.putInt("studylistscrolledY", scrolledY);
                        MyiApplication.editor.commit();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return view;}
    public class SongListAdapter extends BaseAdapter{
        public LayoutInflater inflater; // 视图容器

        /**
         * songMode is not read. Opens the database file named by MyiApplication.songDatabaseName
         * in the app's files directory, creating it if absent. The result is copied into arrays
         * before cursor and database are closed, so getView never touches the database.
         */
        public SongListAdapter(Context context, int songMode) {
            this.inflater = LayoutInflater.from(context);
            SQLiteDatabase myDB =  SQLiteDatabase.openOrCreateDatabase(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyiApplication.songDatabaseName, null);
            // Rows with no of 59 or lower, in ascending no order; list position i is the i-th row
            // of this result.
            Cursor cursor = myDB.rawQuery("select * from pganqia where no < 60 order by no asc", null);
            int nameIndex = cursor.getColumnIndex("CN"); // 歌名
            int egnameIndex = cursor.getColumnIndex("egname"); // 歌名拼音
            int artistIndex = cursor.getColumnIndex("ARTIST"); // 歌手名
            // Each array is sized to the cursor count, so a table with no matching rows gives
            // zero-length arrays and an empty list.
            songCount = cursor.getCount();
            cnNames = new String[cursor.getCount()]; //  歌名数组
            artists = new String[cursor.getCount()]; // 歌手名数组
            egNames = new String[cursor.getCount()]; // 歌名拼音数组
            // The cursor starts before the first row, so pass i reads row i; if moveToNext fails
            // early, that slot stays null.
            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.moveToNext()) {
                    String name = cursor.getString(nameIndex);
                    String artist = cursor.getString(artistIndex);
                    DebugLogger.log("name ==========" + artist);
                    cnNames[i] = name;
                    artists[i] = artist;
                    String egname = cursor.getString(egnameIndex);
                    egNames[i] = egname;
                }
            }
            // 关闭数据库
            cursor.close();
            myDB.close();
        }
        @Override
        public int getCount() {
            // The row count comes from cnNames, which the constructor filled.
            return cnNames.length;
        }

        /**
         * Rows are served straight from the arrays by position, so getItem and getItemId carry no
         * data.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // A row is inflated only when the list has none to recycle. The holder kept as its tag
        // lets reused rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type){
                case 1:
                    // 使用自己的视图
                    convertView = inflater.inflate(R.layout.my_list_item_new, null);
                    convertView.setClickable(true);
                    holder.nameView = (TextView) convertView.findViewById(R.id.dname);
                    holder.nameView.setTypeface(MyiApplication.typeface);
                    holder.hiddenView = (TextView) convertView.findViewById(R.id.secondLine);
                    holder.hiddenView.setTypeface(MyiApplication.typeface);
                    // Both the second text line and the favorite button are hidden in every row of
                    // this list.
                    holder.hiddenView.setVisibility(View.GONE); // 设置视图为不可见
                    holder.artistView = (TextView) convertView.findViewById(R.id.artist);
                    holder.artistView.setTypeface(MyiApplication.typeface);
                    holder.practiceButton = (Button) convertView.findViewById(R.id.listpracticebtn);
                    holder.playButton = (Button) convertView.findViewById(R.id.listplaybtn);
                    holder.favoriteButton = (ImageButton) convertView.findViewById(R.id.btnFav); // 收藏按钮
                    holder.favoriteButton.setVisibility(View.GONE);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case 0:
                holder.headerLayout.setVisibility(View.GONE); // 不显示header
                break;
            case 1:
                // 使用自己的数据
                convertView.setBackgroundResource(R.drawable.songlist_row);
                holder.nameView.setText(cnNames[position]); // 设置歌名标题
                holder.favoriteButton.setOnClickListener(new View.OnClickListener() { // 点击收藏按钮
                    @Override
                    public void onClick(View v) {
                        SQLiteDatabase myDB = SQLiteDatabase.openOrCreateDatabase(getContext().getFilesDir().getAbsolutePath() + "/", null);
                        if (favoriteFlags[position] == 0) {
                            myDB.execSQL("update pganqia set favorite = 1 where egname = ?", new Object[]{egNames[position]});
                            favoriteFlags[position] = 1;
                        } else {
                            myDB.execSQL("update pganqia set favorite = 0 where egname = ?", new Object[]{egNames[position]});
                            favoriteFlags[position] = 0;
                        }
                        // 关闭数据库
                        myDB.close();
                        // 小部分刷新
                        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                        listView.getAdapter().getView(position, view, listView);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() { // 点击歌曲名部分
                    @Override
                    public void onClick(View v) {
                        // 点击空白处不做任何处理
                    }
                });

                holder.playButton.setOnClickListener(new View.OnClickListener() { // 播放Mkd
                    @Override
                    public void onClick(View v) {
                        String egname = egNames[position];
                        // These fragment fields record the last song chosen from the list.
                        currentTitle = cnNames[position];
                        artist = artists[position];
                        // For artist A and egname b this gives songs/pganqia/A/b.mkd, relative to
                        // the assets folder.
                        songPath = "songs/" + "pganqia/" + artist + "/" + egname + ".mkd";
                        MyiApplication.isRunning = false;
                        // The asset URI and the relative path both go into MidiFileLoader.
                        // openSong receives the path as its title and an empty bottom title.
                        Uri uri = Uri.parse("file:///android_asset/" + songPath);
                        MidiFileLoader midiFile = new MidiFileLoader(uri, songPath);
                        MyiApplication.showHints = false;
                        new WaitDialogLauncher().openSong(getActivity(), midiFile,songPath,""); // 打开musicwaitactivity
                    }
                });
                holder.practiceButton.setOnClickListener(new View.OnClickListener() { // 练习Mkd
                    @Override
                    public void onClick(View v) {
                        // 拼音名
                        String egname = egNames[position];
                        currentTitle = cnNames[position];
                        artist = artists[position];
                        songPath = "songs/" + "pganqia/" + artist + "/" + egname + ".mkd";
                        // Uses the same path as play, but calls PracticeLauncher.launch with mode
                        // 2 and two trailing zeros instead of opening the wait dialog.
                        new PracticeLauncher().launch(getActivity(), 2, songPath,0,0); // 进入练习
                    }
                });
                break;
        }
        return convertView;
        }
    }
    /**
     * Per-row cache of child views, kept as the row view's tag.
     */
    public final class ViewHolder{
        public TextView nameView;
        public Button practiceButton;
        public Button playButton;
        public ImageButton favoriteButton;
        public TextView hiddenView;
        public ViewGroup headerLayout;
        public TextView artistView;
    }
}
