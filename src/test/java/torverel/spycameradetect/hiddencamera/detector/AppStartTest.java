package torverel.spycameradetect.hiddencamera.detector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torverel.spycameradetect.hiddencamera.detector.magnifier.MagnifierCam;

/** Starts the app as the launcher does and opens both of the home screen's screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherStartsHomeScreenWhoseButtonsOpenRoomCheckAndMagnifier() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

    assertEquals(StartActivity.class, open(home, R.id.btnroomcheck).getClass());
    assertEquals(MagnifierCam.class, open(home, R.id.btnmagnifier).getClass());
  }

  /** Clicks the button and runs the activity that it starts through onResume. */
  private static Activity open(Activity from, int button) throws Exception {
    from.findViewById(button).performClick();
    Intent started = shadowOf(from).getNextStartedActivity();
    Class<? extends Activity> type =
        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, started).setup().get();
  }
}
