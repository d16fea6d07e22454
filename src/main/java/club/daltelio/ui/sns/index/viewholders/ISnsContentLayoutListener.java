/*
 * Callback that reports a like button click with a boolean flag.
 */
package club.daltelio.ui.sns.index.viewholders;

public interface ISnsContentLayoutListener {
    void onLikeBtnClicked(boolean follow);
}
