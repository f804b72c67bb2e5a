package app.piano;

import android.content.Context;
import android.util.Log;

import com.wy.color.pianoblock.MyiApplication;
import com.wy.color.pianoblock.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseCopier {

	public static String databasePath;
	public Context context;

	public DatabaseCopier( Context context ) {
		this.context = context;
	}

	public void copyDatabases() {
		// 判断是否存在，不存在就拷贝
		databasePath = LayoutBounds.dataDir + "/" + MyiApplication.songDatabaseName;
		// Each copy runs only when its target file is absent, so an existing database is never
		// replaced; a copy that fails partway is deleted, so the next start copies again.
		copyBundledDb( databasePath );
		copyBundledStudyDb( LayoutBounds.dataDir + "/DBstudy.db" );

	}

	/**
	 * Copies the raw resource MyiApplication.songDatabaseResId to dbPath. I/O errors are logged and
	 * swallowed, so the caller cannot tell a failed copy from success; the partial file is deleted.
	 */
	public final void copyBundledDb( String dbPath ) {
		try {
			File f = new File( dbPath );
			if ( !f.exists() ) {
				// 得到bundled db作为InputStream
				try ( InputStream is = context.getResources().openRawResource( MyiApplication.songDatabaseResId );
						// 路径+数据库名称
						FileOutputStream fos = new FileOutputStream( dbPath ) ) {

					// 拷贝数据库
					byte[] buffer = new byte[ 1024 * 400 ];

					int length = 0;
					// read returns -1 at end of stream. Each pass copies one chunk of up to 400 KB.
					while ( ( length = is.read( buffer ) ) > 0 ) {
						fos.write( buffer, 0, length );
					}
				} // 关闭输出流和输入流: both are closed here, also when a read or write fails
			}

		} catch ( FileNotFoundException e ) {
			Log.e( "Database", "File not found" );
			e.printStackTrace();
		} catch ( IOException e ) {
			Log.e( "Database", "IO exception" );
			e.printStackTrace();
			new File( dbPath ).delete();
		}

	}

	public final void copyBundledStudyDb( String dbPath ) {
		try {
			File f = new File( dbPath );
			if ( !f.exists() ) {
				// 得到bundled db作为InputStream
				try ( InputStream is = context.getResources().openRawResource( R.raw.db );
						// 路径+数据库名称
						FileOutputStream fos = new FileOutputStream( dbPath ) ) {

					// 拷贝数据库
					byte[] buffer = new byte[ 1024 * 400 ];

					int length = 0;
					while ( ( length = is.read( buffer ) ) > 0 ) {
						fos.write( buffer, 0, length );
					}
				} // 关闭输出流和输入流: both are closed here, also when a read or write fails

			}

		} catch ( FileNotFoundException e ) {
			Log.e( "Database", "File not found" );
			e.printStackTrace();
		} catch ( IOException e ) {
			Log.e( "Database", "IO exception" );
			e.printStackTrace();
			new File( dbPath ).delete();
		}
	}
}
