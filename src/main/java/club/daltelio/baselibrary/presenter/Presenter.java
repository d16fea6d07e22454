/*
 * Presenter contract for an MvpView type that adds an onDetach callback.
 */
package club.daltelio.baselibrary.presenter;

import club.daltelio.baselibrary.BaseContract;
import club.daltelio.baselibrary.view.MvpView;

public interface Presenter<V extends MvpView> extends BaseContract.Presenter<V> {

    void onDetach();
}
