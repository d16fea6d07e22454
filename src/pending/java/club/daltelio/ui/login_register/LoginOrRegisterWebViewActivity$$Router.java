package club.daltelio.ui.login_register;

import android.os.Bundle;

import club.daltelio.baselibrary.extras.ExtrasBinder;
import club.daltelio.router.Injector;

public final class LoginOrRegisterWebViewActivity$$Router<T extends LoginOrRegisterWebViewActivity> implements Injector<T> {
    @Override
    public final void bind(T target, Bundle bundle) {
        if (bundle != null && bundle.containsKey("url")) {
            try {
                //noinspection unchecked,WrongConstant
                target.loginUrl = (String) ExtrasBinder.unwrap(bundle.get("url"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
