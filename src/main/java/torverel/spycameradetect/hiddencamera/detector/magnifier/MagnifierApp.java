/*
 * Holds one Activity reference in a public field; SetActivity overwrites it on every call, and it
 * stays null until the first call.
 */
package torverel.spycameradetect.hiddencamera.detector.magnifier;

import android.app.Activity;
import android.app.Application;

/**
 * The application. MagnifierCam hands itself in on create, and the app keeps it.
 */
public class MagnifierApp extends Application {

	public Activity activity;

	public void SetActivity(Activity activity) {
		this.activity = activity;
	}
}
