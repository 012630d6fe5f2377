/*
 * Butterknife-style binding for MagnifierCam: the constructor looks up the required btnswitch
 * ImageView and stores it on the activity, and unbind clears it.
 */
package torverel.spycameradetect.hiddencamera.detector.magnifier;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import torverel.spycameradetect.hiddencamera.detector.R;

public class MagnifierCam_ViewBinding implements Unbinder {
  public MagnifierCam target;

  @UiThread
  public MagnifierCam_ViewBinding(MagnifierCam target) {
    // Uses the activity window's decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MagnifierCam_ViewBinding(MagnifierCam target, View source) {
    this.target = target;

    target.btnswitch = Utils.findRequiredViewAsType(source, R.id.btnswitch, "field 'btnswitch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagnifierCam target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnswitch = null;
  }
}
