/*
 * Turns a click into the activity it started. The click's intent is popped from the source
 * activity's started list, checked against the expected class, and then run through create, start
 * and resume by Robolectric's setup. Dialog helpers idle the main looper so that posted showing,
 * listeners and dismissal have run before a test looks.
 */
package torverel.spycameradetect.hiddencamera.detector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Walks the app as a user does: from the home screen, through what each click starts. */
public final class Screens {

  public static MainActivity home() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Clicks the view and runs the activity that the click started through onResume. */
  public static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
    from.findViewById(viewId).performClick();
    return start(from, type);
  }

  /** Runs the activity that {@code from} started last through onResume. */
  public static <T extends Activity> T start(Activity from, Class<T> type) {
    return launch(from, type).get();
  }

  public static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
    Intent started = shadowOf(from).getNextStartedActivity();
    // If nothing was started, started is null and this line throws a NullPointerException instead
    // of the AssertionError below.
    if (!started.getComponent().getClassName().equals(type.getName())) {
      throw new AssertionError("started " + started.getComponent());
    }
    return Robolectric.buildActivity(type, started).setup();
  }

  public static AlertDialog dialog() {
    // Idling first lets posted work, such as showing a dialog, run; the result is null when no
    // alert dialog was shown.
    ShadowLooper.idleMainLooper();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  public static void press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    // AlertDialog delivers the button's listener and its dismissal through the main looper, so
    // they run only once the looper is idled.
    ShadowLooper.idleMainLooper();
  }
}
