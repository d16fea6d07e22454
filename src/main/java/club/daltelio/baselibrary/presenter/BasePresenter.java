/*
 * Base for presenters that hold their MvpView and report its statistic once through initOnce;
 * onDetach does nothing by default.
 */
package club.daltelio.baselibrary.presenter;

import android.support.annotation.NonNull;

import club.daltelio.baselibrary.view.MvpView;

public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {

    protected V view;

    private boolean initialized;

    public BasePresenter(@NonNull V view) {
        this.view = view;
    }

    /**
     * Only the first call reports; the flag is set after report(), so if report() throws, a later
     * call tries again.
     */
    protected void initOnce() {
        if (initialized) {
            return;
        }
        view.getStatistic().report();
        initialized = true;
    }

    /**
     * The view this presenter was built with.
     */
    @NonNull
    protected V getRequireView() {
        if (view == null) {
            throw new IllegalStateException("Presenter has no view");
        }
        return view;
    }

    @Override
    public void onDetach() {

    }
}
