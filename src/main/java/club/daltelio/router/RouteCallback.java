/*
 * Both methods take the caller's context and the requested URI.
 */
package club.daltelio.router;

import android.content.Context;
import android.net.Uri;

/**
 * Told about a URI the router is asked to open: first handleUri, then handleUriFallback when the
 * router could not open it.
 */
public interface RouteCallback {

    void handleUri(Context context, Uri uri);

    void handleUriFallback(Context context, Uri uri);
}
