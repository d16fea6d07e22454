/*
 * Activity base that builds its presenter through createPresenter during readIntentExtras, then
 * calls the initPresenter hook, and detaches the presenter in onDestroy after the superclass
 * teardown.
 */
package club.daltelio.baselibrary.view;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import club.daltelio.baselibrary.BaseContract;

public abstract class BaseMVPActivity<P extends BaseContract.Presenter> extends BaseActivity implements MvpView<P> {
    protected P presenter;

    @Override
    @CallSuper
    public void readIntentExtras() {
        super.readIntentExtras();
        presenter = createPresenter();
        initPresenter();
    }

    /**
     * Called once, right after the presenter is created; subclasses start its first work here.
     */
    public void initPresenter() {
    }

    @NonNull
    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers an activity destroyed before readIntentExtras created a presenter.
        if (presenter != null) {
            presenter.onDetach();
        }
    }

}
