/*
 * Builds a settings form in code and fills it from the SettingsData it was given. Nothing is
 * stored while the user edits: the reset button only refills the fields from the defaults. Only
 * finish copies the fields back into that same object, so a reset followed by leaving saves the
 * defaults. The OK button and the default back handling both end in the overridden finish, so
 * either one delivers the result.
 */
package com.cyvotro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.piano.ui.SettingsData;

import com.wy.color.pianoblock.R;

/**
 * Edits the sheet player's settings ("settings"; "defaultSettings" for the reset button): scroll
 * mode, piano shown, the two shade colours and each track's instrument. Leaving the screen returns
 * the edited settings as "settings".
 */
public class SettingsActivity extends Activity {
    private SettingsData settings;
    private SettingsData defaults;
    CheckBox scrollVert;
    private CheckBox showPiano;
    private EditText shade1;
    private EditText shade2;
    EditText[] instruments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be present. The settings size the instrument fields below, and the
        // defaults are read when reset is pressed.
        settings = (SettingsData) getIntent().getSerializableExtra("settings");
        defaults = (SettingsData) getIntent().getSerializableExtra("defaultSettings");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(24, 24, 24, 24);
        scrollVert = new CheckBox(this);
        scrollVert.setText(R.string.settings_scroll_vert);
        list.addView(scrollVert);
        showPiano = new CheckBox(this);
        showPiano.setText(R.string.settings_show_piano);
        list.addView(showPiano);
        shade1 = addField(list, getString(R.string.settings_shade1), InputType.TYPE_CLASS_TEXT);
        shade2 = addField(list, getString(R.string.settings_shade2), InputType.TYPE_CLASS_TEXT);
        // There is one field per instrument of the incoming settings, labelled from 1 rather than
        // 0.
        instruments = new EditText[settings.instruments.length];
        for (int i = 0; i < instruments.length; i++) {
            instruments[i] = addField(list, getString(R.string.settings_instrument, i + 1), InputType.TYPE_CLASS_NUMBER);
        }
        Button reset = new Button(this);
        reset.setText(R.string.settings_reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This changes only what the fields show. The settings object is untouched until
                // finish reads the fields back.
                show(defaults);
            }
        });
        list.addView(reset);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list.addView(done);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        // This runs last, because show writes into every field created above.
        show(settings);
    }

    private EditText addField(LinearLayout list, String label, int inputType) {
        TextView text = new TextView(this);
        text.setText(label);
        list.addView(text);
        EditText edit = new EditText(this);
        edit.setInputType(inputType);
        list.addView(edit);
        return edit;
    }

    private void show(SettingsData s) {
        scrollVert.setChecked(s.scrollVert);
        showPiano.setChecked(s.showPiano);
        // The alpha is dropped, so opaque red 0xFFFF0000 shows as "#FF0000". Reading that text
        // back gives an opaque colour, so a translucent shade comes back opaque.
        shade1.setText(String.format("#%06X", s.shade1Color & 0xffffff));
        shade2.setText(String.format("#%06X", s.shade2Color & 0xffffff));
        // The loop stops at the shorter length, so defaults with fewer instruments leave the
        // remaining fields as they are.
        for (int i = 0; i < instruments.length && i < s.instruments.length; i++) {
            instruments[i].setText(String.valueOf(s.instruments[i]));
        }
    }

    /** Reads the fields back; a colour or instrument that does not read keeps its old value. */
    @Override
    public void finish() {
        // These writes update the received object in place rather than building a new one.
        settings.scrollVert = scrollVert.isChecked();
        settings.showPiano = showPiano.isChecked();
        settings.shade1Color = color(shade1, settings.shade1Color);
        settings.shade2Color = color(shade2, settings.shade2Color);
        for (int i = 0; i < instruments.length; i++) {
            try {
                int program = Integer.parseInt(instruments[i].getText().toString().trim());
                // Only MIDI program numbers 0 to 127 are taken. For example, "128" or "-1" keeps
                // the old instrument.
                if (program >= 0 && program < 128) {
                    settings.instruments[i] = program;
                }
            } catch (NumberFormatException e) {
                // keeps the old instrument
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("settings", settings));
        super.finish();
    }

    private static int color(EditText edit, int old) {
        try {
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. Text it rejects with
            // IllegalArgumentException keeps the old colour.
            return Color.parseColor(edit.getText().toString().trim());
        } catch (IllegalArgumentException e) {
            return old;
        }
    }
}
