/*
 * Copies optional launch settings from an extras Bundle onto an AlbumActivity: photo limit,
 * maximum width, compression quality and maximum kilobytes. Each key is read only when present and
 * converted with Router.cast.
 */
package club.daltelio.ui.album;

import android.os.Bundle;

import club.daltelio.baselibrary.route.Router;
import club.daltelio.router.ExtraBinder;

final public class AlbumActivity$$Router <T extends AlbumActivity> implements ExtraBinder<T> {

    @Override
    final public void bind(T target, Bundle extras) {
        // A null Bundle leaves all four fields at the defaults they are declared with.
        if (extras != null) {
            if (extras.containsKey("limit")) {
                try {
                    target.photoLimit = Router.cast(extras.get("limit"));
                } catch (Exception ignored) {
                    // A failed conversion is only printed, so that field keeps its prior value
                    // while the later keys are still bound.
                    ignored.printStackTrace();
                }
            }

            if (extras.containsKey("max_width")) {
                try {
                    target.maxWidth = Router.cast(extras.get("max_width"));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            if (extras.containsKey("compress")) {
                try {
                    target.compressQuality = Router.cast(extras.get("compress"));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            if (extras.containsKey("max_kb")) {
                try {
                    target.maxKilobytes = Router.cast(extras.get("max_kb"));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }
}
