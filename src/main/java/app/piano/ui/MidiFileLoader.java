package app.piano.ui;

import android.app.Activity;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.sheet.MidiLoadException;

/**
 * A song file: an app asset (file:///android_asset/...) or any uri the content resolver opens.
 * Song assets (.mkd) are stored with every byte inverted; load undoes that.
 */
public class MidiFileLoader {
    private static final String ASSET_PREFIX = "/android_asset/";
    private final Uri uri;
    private final String title;

    public MidiFileLoader(Uri uri, String title) {
        this.uri = uri;
        this.title = title;
    }

    public Uri getUri() {
        return uri;
    }

    /** The file's bytes as stored, or null when it cannot be read. */
    public byte[] readBytes(Activity activity) {
        try {
            return read(activity);
        } catch (IOException e) {
            return null;
        }
    }

    /** The MIDI data of the file. */
    public byte[] load(Activity activity) {
        try {
            byte[] data = read(activity);
            if (uri.getPath() != null && uri.getPath().endsWith(".mkd")) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (data[i] ^ 0xff);
                }
            }
            return data;
        } catch (IOException e) {
            throw new MidiLoadException("Unable to read " + uri, e);
        }
    }

    private byte[] read(Activity activity) throws IOException {
        String path = uri.getPath();
        InputStream in;
        if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)) {
            in = activity.getAssets().open(path.substring(ASSET_PREFIX.length()));
        } else {
            in = activity.getContentResolver().openInputStream(uri);
        }
        if (in == null) {
            throw new IOException("Unable to open " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The song's name: the title's last path segment without its extension. */
    @Override
    public String toString() {
        String name = title.substring(title.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
