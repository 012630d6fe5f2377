/*
 * Checks the manifest's launcher entry and both home buttons. The launch intent must name
 * MainActivity, and the activity built from that intent must start StartActivity and MagnifierCam
 * when clicked.
 */
package torverel.spycameradetect.hiddencamera.detector;

import static org.junit.Assert.assertEquals;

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
  public void launcherStartsHomeScreenWhoseButtonsOpenRoomCheckAndMagnifier() {
    Context context = RuntimeEnvironment.getApplication();
    // getLaunchIntentForPackage returns null when no launcher activity is declared, and the next
    // line would then throw.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

    // Each open pops the intent its own click started, so the two calls check separate launches
    // from the same home screen.
    Screens.open(home, R.id.btnroomcheck, StartActivity.class);
    Screens.open(home, R.id.btnmagnifier, MagnifierCam.class);
  }
}
