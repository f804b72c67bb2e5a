package app.piano.ui;

import android.graphics.Color;

import java.io.Serializable;

/**
 * The sheet player's settings for one song. The screen keeps the general values (scroll mode,
 * shade colours, piano shown) and the encoded whole under the song's checksum.
 */
public class SettingsData implements Serializable {
    public boolean showPiano = true;
    public boolean scrollVert = false;
    /** Colour of the notes the player is on. */
    public int shade1Color = Color.rgb(210, 205, 220);
    /** Colour of the left hand's notes. */
    public int shade2Color = Color.rgb(80, 100, 250);
    /** The MIDI program of each track. */
    public int[] instruments;
    public boolean defaultInstruments = true;

    public SettingsData(MidiSong song) {
        instruments = new int[song.getTracks().size()];
        for (int i = 0; i < instruments.length; i++) {
            instruments[i] = song.getTracks().get(i).getInstrument();
        }
    }

    private SettingsData() {
    }

    public String encode() {
        StringBuilder s = new StringBuilder();
        s.append("showPiano=").append(showPiano).append(";scrollVert=").append(scrollVert)
                .append(";shade1Color=").append(shade1Color).append(";shade2Color=").append(shade2Color)
                .append(";defaultInstruments=").append(defaultInstruments).append(";instruments=");
        for (int i = 0; i < instruments.length; i++) {
            s.append(i > 0 ? "," : "").append(instruments[i]);
        }
        return s.toString();
    }

    /** The settings encode wrote, or null when there are none or they do not read back. */
    public static SettingsData decode(String text) {
        if (text == null) {
            return null;
        }
        SettingsData d = new SettingsData();
        try {
            for (String field : text.split(";")) {
                String[] kv = field.split("=", 2);
                switch (kv[0]) {
                    case "showPiano": d.showPiano = Boolean.parseBoolean(kv[1]); break;
                    case "scrollVert": d.scrollVert = Boolean.parseBoolean(kv[1]); break;
                    case "shade1Color": d.shade1Color = Integer.parseInt(kv[1]); break;
                    case "shade2Color": d.shade2Color = Integer.parseInt(kv[1]); break;
                    case "defaultInstruments": d.defaultInstruments = Boolean.parseBoolean(kv[1]); break;
                    case "instruments":
                        String[] parts = kv[1].isEmpty() ? new String[0] : kv[1].split(",");
                        d.instruments = new int[parts.length];
                        for (int i = 0; i < parts.length; i++) {
                            d.instruments[i] = Integer.parseInt(parts[i]);
                        }
                        break;
                    default:
                        return null;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return d.instruments == null ? null : d;
    }

    /** Takes over other's values; its instruments only when it has one for each track. */
    public void copyFrom(SettingsData other) {
        showPiano = other.showPiano;
        scrollVert = other.scrollVert;
        shade1Color = other.shade1Color;
        shade2Color = other.shade2Color;
        if (other.instruments.length == instruments.length) {
            instruments = other.instruments.clone();
            defaultInstruments = other.defaultInstruments;
        }
    }
}
