/*
 * Tests the home screen in a 731 × 411 dp landscape configuration, opened through Screens.home.
 * The cases cover set-up and the consent dialog on first open, the disagree path, and the more
 * menu's mail and privacy entries.
 */
package com.wy.color.pianoblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class HomeTest {

	@Test
	public void startSetsUpTheAppAndAsksForConsentUntilAgreed() {
		ActivityEduSoftMain home = Screens.home();
		assertTrue(((MyiApplication) home.getApplication()).isPermissionGranted());
		for (int note = 24; note <= 107; note++) {
			assertTrue(MyiApplication.playbacks.containsKey(note));
		}
		assertTrue(MyiApplication.playbacks.containsKey(10) && MyiApplication.playbacks.containsKey(11));
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.edusoftMainContent)).getChildCount());
		assertTrue(home.findViewById(R.id.edusoftMainMoreButton).isShown());
		assertEquals(1, MyiApplication.preferences.getInt("home_c", 0));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.agree).performClick();
		// Runs the work the click posted to the main looper before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(MyiApplication.preferences.getBoolean("userpermission", false));
		ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
		assertEquals(1024, request.requestCode);
		assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

		ShadowDialog.reset();
		Screens.home();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, MyiApplication.preferences.getInt("home_c", 0));
	}

	@Test
	public void disagreeClosesTheAppAndStoresNothing() {
		ActivityEduSoftMain home = Screens.home();
		ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertFalse(MyiApplication.preferences.getBoolean("userpermission", false));
		assertNull(shadowOf(home).getLastRequestedPermission());
	}

	@Test
	public void moreMenuOpensMailAndThePolicy() {
		ActivityEduSoftMain home = Screens.home();
		home.findViewById(R.id.edusoftMainMoreButton).performClick();
		PopupWindow menu = shadowOf(home.getApplication()).getLatestPopupWindow();
		View privacy = menu.getContentView().findViewById(R.id.HomeMorePrivacy);
		menu.getContentView().findViewById(R.id.HomeMoreMail).performClick();
		assertFalse(menu.isShowing());
		Mail mail = Screens.open(Mail.class, shadowOf(home).getNextStartedActivity()).get();
		((EditText) mail.findViewById(R.id.mail_text)).setText("the metronome is great");
		mail.findViewById(R.id.mail_send).performClick();
		Intent sent = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("mailto:", sent.getDataString());
		assertEquals("the metronome is great", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(sent.getStringArrayExtra(Intent.EXTRA_EMAIL));

		privacy.performClick();
		Intent policy = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("https://www.policy-site.example/#/privacy/app", policy.getDataString());
	}
}
