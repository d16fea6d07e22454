package club.daltelio.baselibrary.view;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import club.daltelio.baselibrary.BaseContract;

public abstract class BaseMvpFragment2<P extends BaseContract.Presenter> extends BaseFragment2
        implements MvpView<P> {
    protected P presenter;

    @CallSuper
    @Override
    public void initPresenter() {
        super.initPresenter();
        // Runs first in onActivityCreated, before the first initListeners and initData, so both can
        // use the presenter.
        presenter = createPresenter();
    }

    @NonNull
    @Override
    public P getPresenter() {
        return presenter;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the fragment is destroyed before onActivityCreated.
        if (presenter != null) {
            presenter.onDetach();
        }
    }
}
