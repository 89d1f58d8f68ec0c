package hxyc.fke.animal;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's wallpaper service: a Robolectric shadow of WallpaperManager that keeps
 * the suggested size and the bitmap it is given, so that tests can read them back. Robolectric's
 * own shadow of it cannot load on SDK 35 with the pinned android-all.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    public int desiredWidth, desiredHeight;
    public Bitmap bitmap;

    @Implementation
    protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
        desiredWidth = minimumWidth;
        desiredHeight = minimumHeight;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
