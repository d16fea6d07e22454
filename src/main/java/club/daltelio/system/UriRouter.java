/*
 * Turns URLs and deep-link URIs into navigation. openUrl normalizes a URL, lets Router handle it
 * first, opens http and https links in CommonWebPageActivity, and otherwise asks buildIntent for
 * an Intent. buildIntent chooses MainActivity or CommonWebPageActivity: buildUrl rewrites
 * custom-scheme URIs into web URLs on NetworkHelper.baseUrl, and parseOpenType reads the open_type
 * query flag. notifyTrackUrl separately sends a URL to React Native as an UPDATE_TRACK_URL event
 * once RnUpdateManager is ready.
 */
package club.daltelio.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import club.daltelio.FFApplication;
import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.net.NetworkHelper;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.utils.UrlUtils;
import club.daltelio.rn.update.RnUpdateManager;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.web.CommonWebPageActivity;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class UriRouter {
    private static UriRouter instance = null;

    private UriRouter() {

    }

    /**
     * Lazy singleton created without locking.
     */
    public static UriRouter getInstance() {
        if (instance == null) {
            instance = new UriRouter();
        }

        return instance;
    }

    public boolean isEmpty(String request) {
        return StringUtils.isEmpty(request);
    }

    public Intent buildIntent(Context context, Uri data) {

        Intent tempIntent = new Intent();

        // A null or scheme-less URI always leads to MainActivity; a scheme-less URI is passed
        // along whole as url_suffix.
        if (data == null || data.getScheme() == null) {
            //不带url
            if (data != null) {
                tempIntent.setClass(context, MainActivity.class);
                tempIntent.putExtra("url_suffix", data.toString());
            } else {
                tempIntent.setClass(context, MainActivity.class);
            }

            return tempIntent;

        } else {
            // 带url
            String parseUrl = buildUrl(data);
            String query = data.getQuery();
            // Branches are checked in order: open_type=1 opens the web page first, then any URL
            // containing product_list goes to MainActivity, then an empty path opens MainActivity
            // with no url extra, and anything else opens the web page.
            int openType = parseOpenType(query);
            if (openType == 101) {
                tempIntent.setClass(context, CommonWebPageActivity.class);

                tempIntent.putExtra("url", parseUrl);
            } else if (parseUrl.contains("product_list")) {
                tempIntent.setClass(context, MainActivity.class);

                tempIntent.putExtra("url", parseUrl);
            } else if (TextUtils.isEmpty(Uri.parse(parseUrl).getPath())) {
                //直接现实mainactivity

                tempIntent.setClass(context, MainActivity.class);
            } else {
                tempIntent.setClass(context, CommonWebPageActivity.class).putExtra("url", parseUrl);
            }
            return tempIntent;
        }
    }

    private String buildUrl(Uri data) {
        String originalUrl = data.toString();
        String host = data.getHost();
        String query = data.getQuery();
        String path = data.getPath();
        String baseUrl = "";
        // Only the custom scheme is rewritten; any other scheme returns the URI string unchanged.
        if (!"fromfactory".equals(data.getScheme())) {
            return originalUrl;
        }
        if (path == null) {
            path = "";
        }

        String[] split = null;
        try {
            // If there is exactly one '?', split[1] is the raw, still-encoded query text;
            // otherwise the code falls back to the decoded getQuery value.
            split = originalUrl.split("\\?");
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("uri_url", e.getMessage() + "/" + split);
            e.printStackTrace();
        }

        // Hosts under the shop suffix become their own https origin; any other host is appended
        // directly to NetworkHelper.baseUrl, and a missing host leaves baseUrl alone.
        if (host != null && host.endsWith(".shop.example")) {
            baseUrl = "https://" + host;
        } else {
            if (host != null) {
                baseUrl = NetworkHelper.baseUrl + host;
            } else {
                baseUrl = NetworkHelper.baseUrl;
            }
        }

        if (split != null && split.length == 2) {
            if (originalUrl.contains("deeplinking")) {
                // Removes every occurrence of "deeplinking" from the query text, not only a
                // parameter with that name.
                return baseUrl + path + "?" + split[1].replace("deeplinking", "");
            } else {
                return baseUrl + path + "?" + split[1];
            }
        }

        if (originalUrl.contains("deeplinking")) {
            // String.valueOf turns a null query into the text "null", which parseOpenType treats
            // like an empty query.
            return baseUrl + path + "?" + String.valueOf(query).replace("deeplinking", "");
        } else {
            return baseUrl + path + "?" + query;
        }
    }

    /**
     * Returns 101 only when the first parameter containing open_type has a value of exactly "1";
     * "a=2&open_type=1" gives 101, while "open_type=2" or no such parameter gives the default 100.
     * The break means later matches are never checked.
     */
    private int parseOpenType(String query) {
        int type = 100;

        if (TextUtils.isEmpty(query) || query.equals("null")) {
            return type;
        }
        try {
            String[] params = query.split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i] != null && params[i].contains("open_type")) {
                    String[] splitParams = params[i].split("=");
                    if (splitParams.length == 2) {
                        if ("1".equals(splitParams[1])) {
                            type = 101;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("uri_new", e.getMessage());
            e.printStackTrace();
        }
        return type;
    }

    public static void notifyTrackUrl(final String url) {
        RnUpdateManager.INSTANCE.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the deferred task, so a null url is dropped only
                // after readiness.
                if (url == null) {
                    return;
                }
                WritableNativeMap writableNativeMap = new WritableNativeMap();
                writableNativeMap.putString("url", url);
                // Emits through the device event emitter of the current React context.
                FFApplication.instance.getReactNativeHost().getReactInstanceManager()
                        .getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("UPDATE_TRACK_URL", writableNativeMap);
            }
        });
    }

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Drops the last character of baseUrl before appending, so a base ending in '/' joined
        // with "/cart" has a single slash.
        if (url.startsWith("/")) {
            url = NetworkHelper.baseUrl.substring(0, NetworkHelper.baseUrl.length() - 1) + url;
        }
        Uri uri = Uri.parse(url);
        // Whitelisted URIs get the custom scheme and fixed authority, so they skip the http branch
        // below and go through buildIntent.
        if (UrlUtils.INSTANCE.isWhitelisted(uri)) {
            uri = uri.buildUpon().scheme("fromfactory").authority("app.shop.example").build();
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Router.open receives the original url string, not the rewritten uri.
        if (Router.open(context, url)) {
            return;
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            CommonWebPageActivity.launcher.start(context, url);
            return;
        }


        UriRouter router = UriRouter.getInstance();
        Intent targetIntent = router.buildIntent(context, uri);
        String targetUrl = targetIntent.getStringExtra("url");
        // A resolved url extra gets one more chance through Router.tryOpen before the Intent is
        // started.
        if (targetUrl != null && Router.tryOpen(context, Uri.parse(targetUrl))) {
            return;
        }
        // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(targetIntent);
    }
}
