/*
 * Acts as a Butter Knife binder that looks up two FrameLayouts by ID under a root view and stores
 * them in the activity's fields. unbind later clears those fields and the held activity.
 */
package hxyc.fke.animal.test;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hxyc.fke.animal.R;

public class ObjectTestActivity_ViewBinding implements Unbinder {
    private ObjectTestActivity target;

    public ObjectTestActivity_ViewBinding(ObjectTestActivity target) {
        // The window's decor view is used as the root, so both IDs are searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public ObjectTestActivity_ViewBinding(ObjectTestActivity target, View source) {
        this.target = target;

        target.bannerObTest = Utils.findRequiredViewAsType(source, R.id.banner_ob_test, "field 'bannerObTest'", FrameLayout.class);
        target.bannerObTest2 = Utils.findRequiredViewAsType(source, R.id.banner_ob_test2, "field 'bannerObTest2'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ObjectTestActivity target = this.target;
        // A second unbind call throws, because the first one already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bannerObTest = null;
        target.bannerObTest2 = null;
    }
}
