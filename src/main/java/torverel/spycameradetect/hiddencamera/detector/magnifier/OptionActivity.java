/*
 * Builds its whole screen from R.xml.options through PreferenceActivity and adds no handling of
 * its own.
 */
package torverel.spycameradetect.hiddencamera.detector.magnifier;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import torverel.spycameradetect.hiddencamera.detector.R;

/**
 * The magnifier's options, kept in the default SharedPreferences that MagnifierCam's
 * loadPreferences reads on resume.
 */
public class OptionActivity extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must follow super.onCreate, which prepares the list this call fills.
		addPreferencesFromResource(R.xml.options);
	}
}
