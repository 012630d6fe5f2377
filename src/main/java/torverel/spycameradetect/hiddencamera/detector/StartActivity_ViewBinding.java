/*
 * Binds the six view fields of StartActivity by resource id, from the given view or, by default,
 * from the window's decor view, and throws when a required view is missing or has the wrong type.
 * unbind() sets those fields back to null and drops the target, so a second call throws.
 */
package torverel.spycameradetect.hiddencamera.detector;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StartActivity_ViewBinding implements Unbinder {
    public StartActivity target;

    @UiThread
    public StartActivity_ViewBinding(StartActivity target) {
        // With no source given, the window's decor view is searched, so setContentView must
        // already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public StartActivity_ViewBinding(StartActivity target, View source) {
        this.target = target;

        target.btnbathroom = Utils.findRequiredViewAsType(source, R.id.btnbathroom, "field 'btnbathroom'", LinearLayout.class);
        target.btnbedroom = Utils.findRequiredViewAsType(source, R.id.btnbedroom, "field 'btnbedroom'", LinearLayout.class);
        target.btnchanging = Utils.findRequiredViewAsType(source, R.id.btnchanging, "field 'btnchanging'", LinearLayout.class);
        target.btnoutside = Utils.findRequiredViewAsType(source, R.id.btnoutside, "field 'btnoutside'", LinearLayout.class);
        target.btnback = Utils.findRequiredViewAsType(source, R.id.btnback, "field 'btnback'", ImageView.class);
        target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StartActivity target = this.target;
        // The target is cleared before the fields are, so a repeated unbind fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnbathroom = null;
        target.btnbedroom = null;
        target.btnchanging = null;
        target.btnoutside = null;
        target.btnback = null;
        target.bannerContainer= null;
    }
}
