/*
 * Starts one BackendServer for the whole JVM and, on every call, empties its state and writes the
 * app's host settings again so that each client reaches it. start is synchronized and keeps the
 * server and its URL in static fields that all tests share. s3Address derives a numeric host from
 * that same server. Tests call start in their setup, before the app sends any request, and can
 * read url() afterwards to build expected addresses.
 */
package club.daltelio.host;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;

import backend.BackendServer;
import club.daltelio.baselibrary.net.NetworkHelper;
import club.daltelio.baselibrary.utils.AppPrefs;

/**
 * Starts the backend stand-in once for the test JVM and points the app at it through its own host setting
 * (AppPrefs' change host and track host, and NetworkHelper's fields, as the debug panel's host switch does;
 * AppPrefs' SNS host; the push SDK's stored base URL; AppPrefs' S3 host for the photos that publishing uploads).
 * Call it at the start of each test: the backend's state is emptied and the settings are written again.
 */
public final class Backend {

    /**
     * Created by the first start and kept for the rest of the JVM; later calls only reset it.
     */
    private static BackendServer server;
    private static String url;

    private Backend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            server = new BackendServer();
            try {
                // If the server cannot start, the IOException is rethrown unchecked, so the test
                // fails in setup instead of reaching a null url.
                url = server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs on every call, the first one included, so each test begins with an empty backend
        // even when the server is reused.
        server.reset();
        AppPrefs.getInstance().setChangeHost(url);
        AppPrefs.getInstance().setTrackHost(url);
        // By the server's address, not its name: the S3 SDK puts a bucket in front of a host name (bucket.localhost).
        AppPrefs.getInstance().setS3Host(server.server().url("/").newBuilder().host(s3Address()).toString());
        NetworkHelper.baseUrl = url;
        NetworkHelper.trackUrl = url;
        // the push SDK's server: the stored base URL that its Config2.setBaseUrl writes, which wins over its asset's
        RuntimeEnvironment.getApplication().getSharedPreferences("evdenor_store", Context.MODE_PRIVATE).edit()
                .putString("evdenor_base_url", url + "evdenor").commit();
        return server;
    }

    private static String s3Address() {
        try {
            return InetAddress.getByName(server.server().getHostName()).getHostAddress();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null until start has run once in this JVM.
     */
    public static String url() {
        return url;
    }
}
