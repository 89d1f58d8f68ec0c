/*
 * Drives FileDownLoad under Robolectric: it enqueues through the shadowed DownloadManager, then
 * replays the download-complete broadcast. Each test checks the toast shown, the wallpaper set
 * through ShadowWallpaperManager, or how a finished file is found. The helpers read back the
 * request the shadow recorded, fake the completion broadcast, and write a small 4x3 PNG where the
 * download should land. The order matters: enqueue records the request under an id, and complete
 * must be sent with that same id for FileDownLoad to react.
 */
package hxyc.fke.animal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import hxyc.fke.animal.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperManager.class)
public class FileDownLoadTest {
    /**
     * The .jpg ending is what the tests expect back as the saved file's extension and as the
     * image/jpeg MIME type.
     */
    private static final String URL = "http://img.example.org/pic/cat.jpg";
    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    private ShadowRequest request(long id) {
        // Shadow.extract turns the recorded request into its shadow, so that title, description,
        // MIME type and destination can be read.
        return Shadow.extract(shadowOf(manager).getRequest(id));
    }

    /** Does what the download service does when a download ends. */
    private void complete(long id) {
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Broadcast delivery is posted to the main looper, so without idling it the asserts after
        // complete would run before FileDownLoad's receiver does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePicture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 4x3 size lets assertWallpaper tell the decoded file from any other bitmap. PNG
            // ignores the quality value of 100.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Checks the size given to suggestDesiredDimensions and that the bitmap set is the 4x3 one
     * from writePicture, which proves the downloaded file was decoded.
     */
    private void assertWallpaper(int width, int height) {
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(context));
        assertEquals(width, wallpaper.desiredWidth);
        assertEquals(height, wallpaper.desiredHeight);
        assertEquals(4, wallpaper.bitmap.getWidth());
        assertEquals(3, wallpaper.bitmap.getHeight());
    }

    @Test
    public void savedPictureIsAnnouncedOnceForItsOwnId() {
        // With storage mounted, the destination is expected in the public Downloads folder, named
        // after the title plus the URL's extension.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new FileDownLoad(context, URL, "image", 0, 0, false).enqueue(context, "cat", "a cat");
        // Id 0 is the first id the shadow hands out in a fresh test.
        ShadowRequest request = request(0);
        assertEquals("cat", request.getTitle());
        assertEquals("a cat", request.getDescription());
        assertEquals("image/jpeg", request.getMimeType());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cat.jpg"),
                new File(request.getDestination().getPath()));

        // A completion for another id must be ignored, so no toast is shown yet.
        complete(1);
        assertEquals(0, ShadowToast.shownToastCount());
        complete(0);
        assertEquals("\u56fe\u7247\u5df2\u4fdd\u5b58", ShadowToast.getTextOfLatestToast());
        // A repeated broadcast for the same id must show no second toast, so the count stays at
        // one.
        complete(0);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void enqueueAgainReplacesUnfinishedRequest() {
        // Takes id 0, which Robolectric hands out first and the app reads as "nothing pending".
        manager.enqueue(new DownloadManager.Request(Uri.parse(URL)));
        FileDownLoad download = new FileDownLoad(context, URL, "image", 0, 0, false);
        download.enqueue(context, "first", "1");
        download.enqueue(context, "second", "2");
        // The second enqueue must remove the still-pending request 1 before adding its own, which
        // then takes id 2 and carries the new title and description.
        assertNull(shadowOf(manager).getRequest(1));
        assertEquals("second", request(2).getTitle());
        assertEquals("2", request(2).getDescription());
    }

    @Test
    public void completedDownloadBecomesWallpaperWhenMounted() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new FileDownLoad(context, URL, "image", 640, 480, true).enqueue(context, "cat", "");
        // The shadow downloads nothing, so a real picture is put at the recorded destination.
        writePicture(new File(request(0).getDestination().getPath()));
        complete(0);
        assertWallpaper(640, 480);
        assertEquals("\u58c1\u7eb8\u8bbe\u7f6e\u6210\u529f", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unmountedDownloadIsFoundThroughItsLocalUri() throws IOException {
        // Storage is left unmounted here, so the file has to be found through the download
        // manager's record of its local URI.
        new FileDownLoad(context, URL, "image", 320, 240, true).enqueue(context, "gone", "");
        // With the request removed, the lookup finds nothing, and the completion must end quietly
        // without a toast.
        manager.remove(0);
        complete(0);
        assertEquals(0, ShadowToast.shownToastCount());

        new FileDownLoad(context, URL, "image", 320, 240, true).enqueue(context, "cat", "");
        File file = new File(context.getCacheDir(), "cat.jpg");
        writePicture(file);
        // Points the request at the cache file, so the local URI it reports leads to the written
        // picture.
        shadowOf(manager).getRequest(1).setDestinationUri(Uri.fromFile(file));
        complete(1);
        assertWallpaper(320, 240);
    }

    @Test
    public void filePathFromUriBySchemes() {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The cursor uses the caller's projection, so the row's single value serves
                // whichever column getFilePathFromUri asks for.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
                return cursor;
            }

            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        FileDownLoad download = new FileDownLoad(context, URL, "image", 0, 0, false);
        // A file: URI gives its path unchanged, a content: URI goes through the resolver, and an
        // http URI gives null.
        assertEquals("/sdcard/Download/cat.jpg", download.getFilePathFromUri(context, Uri.parse("file:///sdcard/Download/cat.jpg")));
        assertEquals("/sdcard/DCIM/7.jpg", download.getFilePathFromUri(context, Uri.parse("content://media/external/images/7")));
        assertNull(download.getFilePathFromUri(context, Uri.parse(URL)));
    }
}
