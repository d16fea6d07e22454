/*
 * Reports whether any network is connected or connecting and passes that result to registered
 * callbacks, using one process-wide enum instance. init must be given a Context first; until then
 * hasInternetConnection logs a warning and reports offline. notifyConnectivityChange recomputes
 * the state once and hands the same boolean to every registered listener in registration order.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-element enum gives one shared instance, so the context and the listener list are
 * process-wide state.
 */
enum ConnectivityMonitor {
    INSTANCE;

    private Context mContext;
    /**
     * Listeners are kept in registration order and duplicates are not filtered, so a listener
     * registered twice is called twice per change.
     */
    private List<BooleanCallback> mConnectivityChangeListeners = new ArrayList<>();

    public void init(Context context) {
        mContext = context;
    }

    void registerConnectivityChangeListener(BooleanCallback listener) {
        mConnectivityChangeListeners.add(listener);
    }

    public boolean hasInternetConnection() {
        boolean hasInternetConnection = false;
        if (mContext == null) {
            Logger2.warn("PIOCM hIC Context missing.. call init");
            return false;
        } else {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Below API 21 the older getAllNetworkInfo list is scanned; from Lollipop on, each
            // Network is looked up for its NetworkInfo and null lookups are skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NetworkInfo[] networks = manager.getAllNetworkInfo();
                if (networks != null) {
                    for (NetworkInfo network :
                            networks) {
                        Logger2.verbose("PIOCM hIC network: " + network.toString());
                        // A network that is still connecting already counts as online, and the
                        // scan stops at the first such network.
                        if (network.isConnectedOrConnecting()) {
                            hasInternetConnection = true;
                            break;
                        }
                    }
                }
            } else {
                Network[] networks = manager.getAllNetworks();
                if (networks != null) {
                    for (Network network :
                            networks) {
                        NetworkInfo networkInfo = manager.getNetworkInfo(network);
                        if (networkInfo != null) {
                            Logger2.verbose("PIOCM hIC network: " + networkInfo.toString());
                            if (networkInfo.isConnectedOrConnecting()) {
                                hasInternetConnection = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        Logger2.verbose("PIOCM hIC " + hasInternetConnection);
        return hasInternetConnection;
    }

    public void notifyConnectivityChange(Intent intent) {
        // Computed once before the loop so every listener receives the same value, even if
        // connectivity changes during dispatch.
        boolean isOnline = hasInternetConnection();
        if (mConnectivityChangeListeners != null) {
            for (BooleanCallback listener :
                    mConnectivityChangeListeners) {
                listener.onComplete(isOnline);
            }
        }
    }
}
