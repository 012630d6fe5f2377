/*
 * Finds the five views of a ContentActivity by id under a root view and stores them in its fields.
 * A missing view, or one of the wrong type, causes an error that names the field. unbind clears
 * those fields again and may run only once.
 */
package torverel.spycameradetect.hiddencamera.detector;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ContentActivity_ViewBinding implements Unbinder {
  public ContentActivity target;

  @UiThread public ContentActivity_ViewBinding(ContentActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public ContentActivity_ViewBinding(ContentActivity target, View source) {
    this.target = target;

    target.imgk = Utils.findRequiredViewAsType(source, R.id.imgk, "field 'imgk'", ImageView.class);
    target.relb = Utils.findRequiredViewAsType(source, R.id.relb, "field 'relb'", RelativeLayout.class);
    target.txtmain = Utils.findRequiredViewAsType(source, R.id.txtmain, "field 'txtmain'", TextView.class);
    target.txtcontentm = Utils.findRequiredViewAsType(source, R.id.txtcontentm, "field 'txtcontentm'", TextView.class);
    target.bannerContainer2 = Utils.findRequiredViewAsType(source, R.id.banner_container2, "field 'bannerContainer2'", LinearLayout.class);
  }

  @CallSuper @Override public void unbind() {
    ContentActivity target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgk = null;
    target.relb = null;
    target.txtmain = null;
    target.txtcontentm = null;
    target.bannerContainer2 = null;
  }
}
