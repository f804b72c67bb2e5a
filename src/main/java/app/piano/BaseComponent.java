package app.piano;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.wy.color.pianoblock.MyiApplication;

/**
 * The launcher's parent. It sets up what needs an Activity and nothing else starts: the screen's
 * long and short side from the real display, the note sounds (24 to 107) and the metronome's two clicks (10 and 11) in MyiApplication.playbacks, and
 * the practice modes saved by the play-mode dialog. Screens that find the app not set up send the
 * user back to the launcher.
 */
public class BaseComponent extends Activity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		MyiApplication.screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
		MyiApplication.screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
		MyiApplication app = (MyiApplication) getApplication();
		if (app.isPermissionGranted()) {
			return;
		}
		SoundManager soundManager = new SoundManager(this);
		for (int note = 24; note <= 107; note++) {
			soundManager.loadSound(note, "sounds/" + note + ".wav");
		}
		soundManager.loadSound(10, "sounds/10.wav");
		soundManager.loadSound(11, "sounds/11.wav");
		MyiApplication.playbacks.putAll(SoundManager.allSounds);
		MyiApplication.waitForKeys = MyiApplication.preferences.getBoolean("wait", true);
		MyiApplication.showKeyHints = MyiApplication.preferences.getBoolean("alterkeyboard", true);
		app.setPermissionGranted(true);
	}

	/**
	 * The privacy dialog has closed: asks for the runtime permissions the manifest declares, with
	 * the request code the home's onRequestPermissionsResult handles. Declining the dialog closes
	 * the app, and then nothing is asked.
	 */
	public void onPrivacyDialogClosed() {
		if (isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null && info.requestedPermissions.length > 0) {
				requestPermissions(info.requestedPermissions, 1024);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
