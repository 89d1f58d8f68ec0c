/*
 * Decides whether a URL belongs to an ad by plain substring matching against keyword lists, and
 * can answer a logo.png request with a bundled asset image. hasAd reads its keywords from an array
 * resource, while isGg takes them from the caller; none of the methods keeps state.
 */
package hxyc.fke.animal.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;

import hxyc.fke.animal.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 广告过滤工具类
 */
public class ADFilterTool {

    /**
     * 是否有广告
     */
    public static boolean hasAd(Context context, String url) {
        String[] adUrls = context.getResources().getStringArray(R.array.adBlockUrl);
        for (String adUrl : adUrls) {
            if (url.contains(adUrl)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGg(List<String> adKeyword, String url) {

        for (int i = 0; i < adKeyword.size(); i++) {
            String s = adKeyword.get(i);
            // Each keyword is logged before it is tested, so a match on the third keyword leaves
            // three log lines.
            Log.e("img1.2345.com", "shouldIntercept: " + s + "<->");
            if (url.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将 logo.png 替换为本地的 ic_launcher.png
     */
    public static WebResourceResponse modifyLogo(Context context, String url) {
        WebResourceResponse webResourceResponse = null;
        // Any URL with logo.png anywhere in it, query string included, gets the asset; otherwise,
        // or when the asset cannot be opened, the caller gets null.
        if (url.contains("logo.png")) {
            try {
                InputStream localCopy = context.getAssets().open("ic_launcher.png");
                webResourceResponse = new WebResourceResponse("image/png", "UTF-8", localCopy);
                Log.e("WebResourceResponse", "WebResourceResponse:555555 ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return webResourceResponse;
    }

}
