/*
 * Copies the "uid", "user_name" and "follow_type" extras from a Bundle into the matching fields of
 * a FollowerOrFollowingActivity. A null bundle changes nothing, and a missing key leaves its field
 * untouched.
 */
package club.daltelio.ui.sns.profile;

import android.os.Bundle;

import club.daltelio.baselibrary.route.Router;
import club.daltelio.router.ExtraBinder;

public final class FollowerOrFollowingActivity$$Router<T extends FollowerOrFollowingActivity>
        implements ExtraBinder<T> {
    public final void bind(T router, Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("uid"))
                try {
                    router.uid = (long) Router.cast(bundle.get("uid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (bundle.containsKey("user_name"))
                try {
                    router.userName = (java.lang.String) Router.cast(bundle.get("user_name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // These key strings must match the ones FollowerOrFollowingActivity.start puts into
            // the Intent.
            if (bundle.containsKey("follow_type"))
                try {
                    router.followType = (int) Router.cast(bundle.get("follow_type"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
