package club.daltelio.baselibrary.view;

import club.daltelio.baselibrary.BaseContract;

/**
 * A traced page that owns a presenter of type P.
 */
public interface FragmentMvpView<P extends BaseContract.Presenter> extends MvpView<P>, TracedPage{

}
