/*
 * Tests the ad filter helpers under Robolectric. hasAd is checked against the app's shipped
 * adBlockUrl string array, and isGg against a keyword list the caller gives. modifyLogo should
 * answer a logo request with the bundled launcher icon and give null for other images, so that
 * they load as usual.
 */
package hxyc.fke.animal.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.google.common.io.ByteStreams;

import hxyc.fke.animal.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADFilterToolTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hasAdMatchesAnyEntryOfShippedList() {
        String[] adUrls = context.getResources().getStringArray(R.array.adBlockUrl);
        // Takes the last entry, so a search that stops early in the array would fail here. The
        // entry sits inside a full URL, so a contained match is what is expected.
        assertTrue(ADFilterTool.hasAd(context, "https://" + adUrls[adUrls.length - 1] + "/show.js"));
        assertFalse(ADFilterTool.hasAd(context, "https://example.org/index.html"));
    }

    @Test
    public void isGgMatchesCallersKeywords() {
        List<String> keywords = Arrays.asList("banner", "/ads/");
        assertTrue(ADFilterTool.isGg(keywords, "https://example.org/ads/1.js"));
        assertFalse(ADFilterTool.isGg(keywords, "https://example.org/index.html"));
        // With no keywords nothing counts as an ad, even a URL the list above matched.
        assertFalse(ADFilterTool.isGg(Collections.<String>emptyList(), "https://example.org/ads/1.js"));
    }

    @Test
    public void modifyLogoServesBundledIconForLogoOnly() throws Exception {
        WebResourceResponse response = ADFilterTool.modifyLogo(context, "https://example.org/img/logo.png");
        assertEquals("image/png", response.getMimeType());
        // Compares the served bytes with the asset ic_launcher.png itself, not just that some data
        // came back.
        assertArrayEquals(ByteStreams.toByteArray(context.getAssets().open("ic_launcher.png")),
                ByteStreams.toByteArray(response.getData()));
        // A path not naming the logo gets no replacement response.
        assertNull(ADFilterTool.modifyLogo(context, "https://example.org/img/top.png"));
    }
}
