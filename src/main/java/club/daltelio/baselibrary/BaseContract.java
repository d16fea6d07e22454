package club.daltelio.baselibrary;

/**
 * The MVP contract every page shares: a presenter bound to its view. Page contracts extend these
 * types; the view side is {@link club.daltelio.baselibrary.view.MvpView}.
 */
public interface BaseContract {

    /**
     * A presenter of view V. The base activities and fragments call onDetach when the page is
     * destroyed.
     */
    interface Presenter<V> {
        void onDetach();
    }
}
