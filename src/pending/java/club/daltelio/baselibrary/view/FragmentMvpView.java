package club.daltelio.baselibrary.view;

/**
 * Uses the raw MvpView type, so the presenter type is unchecked.
 */
public interface FragmentMvpView extends MvpView, TracedPage{

}
