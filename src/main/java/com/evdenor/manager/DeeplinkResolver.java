/*
 * Resolves a link into a URL to open, then either starts an activity for it or hands the result to
 * registered PushCallback listeners. fetchDeeplinkUrlForWebUrl handles a link with a non-http(s)
 * scheme at once. An http(s) link whose path is /pub/pacc or /pub/pcc goes through RequestManager
 * and is finished in onSuccess or onFailure. At each exit, the stored executeRsysWebUrl flag
 * decides whether listeners are notified or the URL is opened. init must run first, because it
 * creates the storage and listener list that the rest reads.
 */
package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum DeeplinkResolver implements RequestCallback {

    /**
     * The single enum constant is the process-wide resolver; the fields below describe only the
     * most recent request and are overwritten by each call.
     */
    INSTANCE;

    private Context mContext;
    private StorageManager mPersistenceManager;
    /**
     * Created by the first init and kept by later init calls, so registrations survive
     * re-initialisation; null before init, which registration and notification both check.
     */
    private List<PushCallback> mHyperlinkListeners;
    private String mRequestUrl;
    private String mDeeplinkUrl;
    private String mWeblinkUrl;
    private String mErrorReason;

    public void init(final Context context) {
        mContext = context;
        mPersistenceManager = new StorageManager(mContext);

        if (mHyperlinkListeners == null) {
            mHyperlinkListeners = new ArrayList<>();
        }

        RequestManager.getInstance().init2(mContext);
    }

    public void fetchDeeplinkUrlForWebUrl(final String uri) {
        if (TextUtils.isEmpty(uri)) {
            Logger2.error("PIORHH fDFWU Url is empty");
            return;
        }

        mRequestUrl = uri;

        if (isCustomUri(uri)) {

            Logger2.debug("PIORHH fDUFW custom uri: " + uri);

            if (getExecuteRsysWebUrl()) {
                mDeeplinkUrl = uri;
                mWeblinkUrl = null;
                notifyListeners(true);
            } else {
                openUrl(uri);
            }

        } else {
            Logger2.debug("PIORHH fDUFW non-custom uri: " + uri);

            fetchDeeplinkForUrl(uri);
        }
    }

    private void fetchDeeplinkForUrl(final String url) {

        // Only pub-web paths are looked up remotely; with the flag set, any other http(s) link is
        // reported to listeners as a failure, and otherwise it is opened in a viewer.
        if (isPubWebUrl(url)) {

            Logger2.debug("PIORHH fDFWU Resolving pub-web url: " + url);

            // Registering before the request lets the response reach onSuccess or onFailure, and
            // each of them removes this listener again.
            RequestManager.getInstance().addListener(this);
            RequestManager.getInstance().requestWithUrl(url);

        } else {
            Logger2.debug("PIORHH fDFWU " + url + " is not a Responsys pub-web Url");

            if (getExecuteRsysWebUrl()) {
                notifyListeners(false);
            } else {
                openUrl(url);
            }
        }
    }

    public void openUrl(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed to start an activity from a non-Activity context such as an
        // application context; SINGLE_TOP and CLEAR_TOP reuse an existing instance of the target
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ACTIVITY_RETAIN_IN_RECENTS exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        }

        try {
            mContext.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Logger2.error("Incorrect Custom URI link: " + url);

            Logger2.debug("PIORHH oU No application found to handle " + url);
            Logger2.debug("PIORHH oU " + e.getMessage());
        }
    }

    private boolean isPubWebUrl(final String url) {
        Uri uri = Uri.parse(url);

        Logger2.debug("PIORHH iPWU url: " + url);

        if (uri == null) {
            return false;
        }

        String path = uri.getPath();
        Logger2.debug("PIORHH iPWU url path: " + path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // The match is on the path alone, ignoring case, with no host check; /pub/pacc/ with a
        // trailing slash does not match.
        return "/pub/pacc".equalsIgnoreCase(path) || "/pub/pcc".equalsIgnoreCase(path);
    }

    private boolean isCustomUri(final String uri) {
        Uri parsedUri = Uri.parse(uri);

        if (parsedUri == null) {
            return false;
        }

        String scheme = parsedUri.getScheme();

        Logger2.debug("PIORHH iCU uri: " + parsedUri + ", scheme: " + scheme);

        // No scheme, or http or https in any case, means a web link; anything else, such as myapp
        // or mailto, counts as custom.
        return !(TextUtils.isEmpty(scheme) || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * The flag is persisted, so the choice between notifying and opening survives restarts; both
     * accessors need init to have created mPersistenceManager.
     */
    void setExecuteRsysWebUrl(final boolean enable) {
        mPersistenceManager.putBoolean("executeRsysWebUrl", enable);
    }

    public boolean getExecuteRsysWebUrl() {
        return mPersistenceManager.getBoolean("executeRsysWebUrl");
    }

    /**
     * Success calls onEventWithData with the request, deeplink and weblink URLs; failure calls
     * onEvent with the request URL and mErrorReason.
     */
    private void notifyListeners(final boolean success) {

        Logger2.verbose("PIORHH nL success: " + success);

        if (mHyperlinkListeners == null) {
            Logger2.error("PIORHH nL call init first");

            return;

        } else {
            Logger2.verbose("PIORHH nL listener count: " + mHyperlinkListeners.size());
        }

        for (PushCallback listener : mHyperlinkListeners) {
            Logger2.verbose("PIORHH nL listener: " + listener);

            if (success) {
                listener.onEventWithData(mRequestUrl, mDeeplinkUrl, mWeblinkUrl);

            } else {
                listener.onEvent(mRequestUrl, mErrorReason);
            }
        }
    }

    // RequestCallback interface methods
    @Override
    public void onSuccess(final String jsonResponse) {

        RequestManager.getInstance().removeListener(this);

        if (TextUtils.isEmpty(jsonResponse)) {
            Logger2.debug("PIORHH oS empty response received");

            mErrorReason = "Empty Response Payload";

            // An empty body is reported only to listeners; with the flag off nothing further
            // happens.
            if (getExecuteRsysWebUrl()) {
                notifyListeners(false);
            }

            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);

            // With the flag off, the deeplink is opened in preference to the weblink, and nothing
            // is opened if both are empty.
            mDeeplinkUrl = PushUtils.optString(jsonObject, "mobileDeepLinkUrl");
            mWeblinkUrl = PushUtils.optString(jsonObject, "webLinkUrl");

            Logger2.verbose("PIORHH oS Deeplink: " + mDeeplinkUrl + ", Weblink: " + mWeblinkUrl);

            if (getExecuteRsysWebUrl()) {
                notifyListeners(true);

            } else {
                if (!TextUtils.isEmpty(mDeeplinkUrl)) {
                    openUrl(mDeeplinkUrl);

                } else if (!TextUtils.isEmpty(mWeblinkUrl)) {
                    openUrl(mWeblinkUrl);
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();

            // Malformed JSON is treated like a network failure, with the parser message as the
            // reason.
            mErrorReason = e.getMessage();

            if (getExecuteRsysWebUrl()) {
                notifyListeners(false);
            }
        }
    }

    @Override
    public void onFailure(final String reason) {

        Logger2.debug("PIORHH oF reason: " + reason);

        RequestManager.getInstance().removeListener(this);

        mErrorReason = reason;

        if (getExecuteRsysWebUrl()) {
            notifyListeners(false);
        }
    }

    /**
     * A listener already present by equals is not added twice; calls made before init are logged
     * and lost.
     */
    public void registerIAMHyperlinkListener(final PushCallback pushCallback) {

        if (mHyperlinkListeners != null) {
            if (!mHyperlinkListeners.contains(pushCallback)) {
                mHyperlinkListeners.add(pushCallback);

            } else {
                Logger2.verbose("PIORHH rIAMHL " + pushCallback + " is already registered");
            }
        } else {
            Logger2.error("PIORHH rIAMHL call init first");
        }
    }
}
