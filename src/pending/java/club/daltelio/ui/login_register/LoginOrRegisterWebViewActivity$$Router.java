/*
 * Copies the Bundle's "url" entry into the activity's loginUrl, so the page to load can be set by
 * whoever opens it; a null bundle or missing key leaves loginUrl unchanged, and a failing cast is
 * printed rather than thrown.
 */
package club.daltelio.ui.login_register;

import android.os.Bundle;

import club.daltelio.baselibrary.route.Router;
import club.daltelio.router.ExtraBinder;

public final class LoginOrRegisterWebViewActivity$$Router<T extends LoginOrRegisterWebViewActivity> implements ExtraBinder<T> {
    @Override
    public final void bind(T target, Bundle bundle) {
        if (bundle != null && bundle.containsKey("url")) {
            try {
                //noinspection unchecked,WrongConstant
                target.loginUrl = (String) Router.cast(bundle.get("url"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
