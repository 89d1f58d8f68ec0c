/*
 * Starts whichever activity the app's launcher intent names under Robolectric and checks that it
 * is ObjectTestActivity, with both banner fields bound to the distinct views of its layout. It
 * then unbinds a ButterKnife binding to check that the fields are cleared and that a second unbind
 * is refused.
 */
package hxyc.fke.animal.test;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import butterknife.Unbinder;

import hxyc.fke.animal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectTestActivityTest {

    @Test
    public void launcherStartsScreenWithBothBannersBound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher entry, so the cast below fails if any other
        // activity is made the launcher.
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ObjectTestActivity activity = (ObjectTestActivity) Robolectric.buildActivity(screen, launch).setup().get();

        assertSame(activity.findViewById(R.id.banner_ob_test), activity.bannerObTest);
        assertSame(activity.findViewById(R.id.banner_ob_test2), activity.bannerObTest2);
        assertNotSame(activity.bannerObTest, activity.bannerObTest2);

        // This is a second binding made over the already bound activity; unbinding it clears the
        // fields that onCreate's bind set.
        Unbinder unbinder = new ObjectTestActivity_ViewBinding(activity);
        unbinder.unbind();
        assertNull(activity.bannerObTest);
        assertNull(activity.bannerObTest2);
        // Once unbound, the binding must reject another unbind rather than act twice.
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }
}
