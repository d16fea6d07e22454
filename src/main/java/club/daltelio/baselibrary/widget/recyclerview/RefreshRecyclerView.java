/*
 * Builds a SwipeRefreshLayout holding a RecyclerView and forwards the layout manager, adapter and
 * decorations to the list. A pull or refresh() runs the refresh action. A downward scroll that
 * reaches the bottom, or the adapter's retry, runs the load-more action through one guarded
 * method. The spinner state and the loadingMore flag are shared by both paths: no load-more starts
 * while the spinner shows, and a second load-more waits until finishLoading clears the flag.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list with pull-to-refresh and load-more: pulling runs the refresh action, scrolling to the
 * last row runs the load-more action (until the adapter shows its "no more" footer). Call
 * finishLoading when a page has arrived.
 */
public class RefreshRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;

    private RecyclerAction refreshAction;
    private RecyclerAction loadMoreAction;
    /**
     * Set when a load-more starts and cleared only by finishLoading, so callers must call
     * finishLoading after a failed page too, or load-more never runs again.
     */
    private boolean loadingMore;

    public RefreshRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshAction != null) {
                    refreshAction.onAction();
                } else {
                    // With no refresh action the spinner is stopped at once instead of spinning
                    // forever.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy > 0 is a downward scroll, and canScrollVertically(1) returning false means
                // the bottom is reached. This fires again on every further scroll event there, and
                // the guard in loadMore absorbs the repeats.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The retry goes through loadMore, so it obeys the same guards as a scroll to the bottom.
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).setRetryAction(new RecyclerAction() {
                @Override
                public void onAction() {
                    loadMore();
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setRefreshAction(RecyclerAction refreshAction) {
        this.refreshAction = refreshAction;
    }

    public void setLoadMoreAction(RecyclerAction loadMoreAction) {
        this.loadMoreAction = loadMoreAction;
    }

    /**
     * Shows the refresh indicator and runs the refresh action.
     */
    public void refresh() {
        // setRefreshing does not call the OnRefreshListener, so the action is run here directly.
        refreshLayout.setRefreshing(true);
        if (refreshAction != null) {
            refreshAction.onAction();
        }
    }

    /**
     * Shows the refresh indicator only; the caller loads.
     */
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    public void finishLoading() {
        refreshLayout.setRefreshing(false);
        loadingMore = false;
    }

    private void loadMore() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Skipped while a page or a refresh is in progress, when no action is set, or when the
        // list is empty, so an empty first page never starts paging.
        if (loadingMore || loadMoreAction == null || refreshLayout.isRefreshing()
                || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Only BaseRecyclerAdapter is asked for hasMore; other adapter types skip this check.
        if (adapter instanceof BaseRecyclerAdapter && !((BaseRecyclerAdapter) adapter).hasMore()) {
            return;
        }
        loadingMore = true;
        loadMoreAction.onAction();
    }
}
