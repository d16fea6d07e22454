/*
 * Supplies the app's server base URLs and checks whether a network is connected and what type it
 * is. baseUrl and trackUrl are read once from preferences, with built-in defaults, when the class
 * loads, and CookieHelper uses baseUrl as its cookie domain. isNetworkAvailable scans every
 * network, while getNetworkType looks only at the active one.
 */
package club.daltelio.baselibrary.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.utils.AppPrefs;

/**
 * Network connection utilities
 */

public class NetworkHelper {

    /**
     * Network type values returned by getNetworkType:
     * -1 unknown network, 1 Wi-Fi network, 2 mobile network
     */
    public static final int INT_NETWORKTYPE_UNKNOWN = -1;
    /**
     * Return codes used by getNetworkType alongside INT_NETWORKTYPE_UNKNOWN.
     */
    public static final int INT_NETWORKTYPE_WIFI = 1;
    public static final int INT_NETWORKTYPE_MOBILE = 2;

    /**
     * Public and mutable; the value read from preferences at class load stays until something
     * assigns a new one.
     */
    public static String baseUrl = AppPrefs.getInstance().getChangeHost("https://app.store.example/");
    public static String trackUrl = AppPrefs.getInstance().getTrackHost("https://track.store.example/");

    /**
     * Check network connection status
     */
    public static boolean isNetworkAvailable(Context context) {
        // Fall back to the application context when none is given
        if (context == null) {
            context = BaseApplication.instance;
        }

        // Without the network state permission, assume the network is available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // Without a connectivity service the answer is false, unlike the missing-permission
            // case above, which gives true.
            return false;
        }

        // Returns true as soon as any Wi-Fi or mobile network is connected; connected networks of
        // other types, such as Ethernet, do not count, so they alone give false.
        NetworkInfo[] netWorkInfo = cm.getAllNetworkInfo();
        if (netWorkInfo != null) {
            for (int i = 0; i < netWorkInfo.length; i++) {
                if (netWorkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    //A connected wifi network or mobile network counts as available
                    if (netWorkInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (netWorkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Get the current connected network type
     */
    public static int getNetworkType(Context context) {
        // For example, an active Wi-Fi network gives 1, while no active network or one of another
        // type gives -1.
        int netType = INT_NETWORKTYPE_UNKNOWN;

        if(context == null) {
            return netType;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            int nType = networkInfo.getType();
            switch (nType) {
                case ConnectivityManager.TYPE_MOBILE:
                    netType = INT_NETWORKTYPE_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = INT_NETWORKTYPE_WIFI;
                    break;
            }
        }

        return netType;
    }
}
