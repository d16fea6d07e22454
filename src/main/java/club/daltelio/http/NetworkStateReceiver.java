/*
 * On each broadcast it receives, it reads the current network type, records it in user statistics
 * and has CookieHelper refresh its own network type from the context.
 */
package club.daltelio.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.statistic.user.UserStatistics;
import club.daltelio.baselibrary.utils.NetworkUtils;

/**
 * 网络变化监听广播
 */

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String netType = NetworkUtils.getNetworkType(context);
        UserStatistics.INSTANCE.setNetwork(netType);
        CookieHelper.setNetworkType(context);
    }
}
