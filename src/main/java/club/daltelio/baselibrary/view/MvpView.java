/*
 * Contract for a view that creates and returns its presenter of type P and exposes a page-load
 * statistics listener.
 */
package club.daltelio.baselibrary.view;

import android.support.annotation.NonNull;

import club.daltelio.baselibrary.BaseContract;
import club.daltelio.baselibrary.statistic.PageLoadListener;

public interface MvpView<P extends BaseContract.Presenter> {

    @NonNull
    P getPresenter();

    @NonNull
    P createPresenter();

    @NonNull
    PageLoadListener getStatistic();
}
