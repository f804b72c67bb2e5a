package com.wy.color.pianoblock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Feedback by mail: the user writes a message and hands it to the device's mail app (a mailto:
 * intent with no address), where it is addressed and sent.
 */
public class Mail extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail);
		final EditText text = (EditText) findViewById(R.id.mail_text);
		findViewById(R.id.mail_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
				intent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
				try {
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(Mail.this, R.string.mail_no_app, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
