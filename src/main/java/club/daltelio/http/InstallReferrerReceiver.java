/*
 * Stores the "referrer" extra of the install broadcast through AppPrefs and does nothing else; a
 * broadcast without that extra passes null, which getStringExtra returns for a missing key.
 */
package club.daltelio.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import club.daltelio.baselibrary.utils.AppPrefs;

/**
 * Play 商店安装来源广播
 */

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The referrer is stored as the store sends it; DeferredDeeplinkHandler reads it on the
        // first main screen.
        AppPrefs.getInstance().setReferrers(intent.getStringExtra("referrer"));
    }
}
