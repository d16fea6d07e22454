/*
 * Network helpers. getNetworkType maps the active connection to "Wifi", "2G", "3G", "4G" or
 * "Unknown". isNetworkAvailable reports whether there is a connection. isFromFactoryHost checks
 * whether a URL belongs to the shop.example domain. The first two check ACCESS_NETWORK_STATE first
 * and treat a missing permission differently: the type becomes "Unknown", while availability is
 * reported as true.
 */
package club.daltelio.baselibrary.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import club.daltelio.baselibrary.log.XlogManager;

import com.crashlytics.android.Crashlytics;

import java.util.Locale;

public class NetworkUtils {
    private static boolean hasNetworkPermission(Context context) {
        // Before Android M, permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static String getNetworkType(Context context) {
        // Stays "Unknown" when the permission is missing, there is no active network, it is not
        // connected, its type is neither WIFI nor MOBILE, or its subtype is not listed below.
        String netState = "Unknown";
        if (!hasNetworkPermission(context)) {
            return netState;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null){
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return netState;
                }

                if (networkInfo.isConnected()) {
                    String typeName = networkInfo.getTypeName();
                    if ("WIFI".equalsIgnoreCase(typeName)) {
                        netState = "Wifi";
                    } else if ("MOBILE".equalsIgnoreCase(typeName)) {
                        // Mobile subtypes are grouped by generation, e.g. NETWORK_TYPE_HSPAP gives
                        // "3G" and NETWORK_TYPE_LTE gives "4G". Any subtype not listed falls to
                        // "Unknown".
                        int subTypeId = networkInfo.getSubtype();
                        switch (subTypeId) {
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                netState = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                netState = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netState = "4G";
                                break;
                            default:
                                netState = "Unknown";
                                break;
                        }

                    } else {
                        netState = "Unknown";
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged, and whatever value was set so far is returned.
            XlogManager.INSTANCE.logInfo("NetWorkUtils", e.getMessage());
            Crashlytics.logException(e);
        }


        return netState;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (!hasNetworkPermission(context)) {
            // Without the permission, the network is assumed available rather than reported as
            // offline.
            return true;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        // Compares references. This matches because getNetworkType returns the same "Wifi"
        // literal, and string literals are interned.
        return getNetworkType(context) == "Wifi";
    }

    // Whether the URL's host belongs to the app's own domain
    public static boolean isFromFactoryHost(String url) {
        if (url != null && url.length() != 0) {
            Uri uri;
            try {
                uri = Uri.parse(url);
                // getHost is null for input without a host, e.g. "abc", and the resulting
                // exception is caught below, giving false. Lowercasing with Locale.US avoids
                // locale-specific rules such as the Turkish dotless i.
                String host = uri.getHost().toLowerCase(Locale.US);
                // Accepts the exact domain or any subdomain, but not hosts that merely end in the
                // same letters, such as "evilshop.example".
                return host.equals("shop.example") || host.endsWith(".shop.example");
            } catch (Exception e) {
                XlogManager.INSTANCE.logInfo("NetWorkUtils", e.getMessage());
                return false;
            }

        } else {
            return false;
        }
    }

}
