/*
 * Parameterless callback that RefreshRecyclerView stores for refresh, load-more and the adapter's
 * retry.
 */
package club.daltelio.baselibrary.widget.recyclerview;

/**
 * What a RefreshRecyclerView runs on pull-to-refresh or on reaching the end of the list.
 */
public interface RecyclerAction {
    void onAction();
}
