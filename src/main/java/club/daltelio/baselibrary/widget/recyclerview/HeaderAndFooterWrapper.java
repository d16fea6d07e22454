/*
 * Wraps another adapter and shows a list of fixed header views before its rows and footer views
 * after them. Outer positions run headers first, then the inner rows, then footers. Every inner
 * position is shifted by the header count on the way in (binding, view types, span sizes) and on
 * the way out (change notifications from the inner adapter). Headers and footers get their own
 * view types, built from a base plus their index, and their holders only wrap the stored views, so
 * there is nothing to bind. In grids they are stretched to the full width, through the span lookup
 * or the staggered full-span flag.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views above and footer views below the rows of another adapter. Headers and
 * footers take a whole line in grid layouts.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header i gets view type 100000 + i and footer j gets 200000 + j; with 3 headers the header
     * types are 100000 to 100002.
     */
    private static final int TYPE_HEADER_BASE = 100000;
    private static final int TYPE_FOOTER_BASE = 200000;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderAndFooterWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
        // Inner changes are re-sent with the header offset added: inner rows 0-1 inserted with 2
        // headers become outer positions 2-3. Moves are reported as a full refresh instead of
        // being translated.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public HeaderAndFooterWrapper addHeaderView(View view) {
        headers.add(view);
        // A full refresh, because every position after the new view moves by one.
        notifyDataSetChanged();
        return this;
    }

    public HeaderAndFooterWrapper addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
        return this;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    private boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooter(int position) {
        // Example: 2 headers, 5 rows and 1 footer make 8 positions; position 7 is the footer,
        // since 7 >= 2 + 5.
        return position >= getHeaderCount() + inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER_BASE + position;
        }
        if (isFooter(position)) {
            // The footer index is the position minus the headers minus the rows, so position 7 in
            // the example above gives type 200000 + 0.
            return TYPE_FOOTER_BASE + position - getHeaderCount() - inner.getItemCount();
        }
        return inner.getItemViewType(position - getHeaderCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Footers are tested first because every footer type is also at least the header base. The
        // index bound sends inner types above a base that match no stored view on to the inner
        // adapter.
        if (viewType >= TYPE_FOOTER_BASE && viewType - TYPE_FOOTER_BASE < footers.size()) {
            // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
            // the holder only carries the stored view.
            return new RecyclerView.ViewHolder(footers.get(viewType - TYPE_FOOTER_BASE)) {
            };
        }
        if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < headers.size()) {
            return new RecyclerView.ViewHolder(headers.get(viewType - TYPE_HEADER_BASE)) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            // Header and footer views are shown as they were added; nothing is bound to them.
            return;
        }
        inner.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + inner.getItemCount() + getFooterCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        inner.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager already set on the RecyclerView when this adapter is attached
        // gets the span lookup below.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // The previous lookup is kept and asked with inner positions, so inner span sizes
            // still apply. With spanCount 3 and 1 header, position 0 takes 3 spans and position 1
            // takes whatever the old lookup gives for 0.
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position) || isFooter(position)) {
                        return grid.getSpanCount();
                    }
                    return old != null ? old.getSpanSize(position - getHeaderCount()) : 1;
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Staggered grids have no span lookup, so headers and footers are marked full-span when
        // they reach the window; the inner adapter is told only about its own rows.
        int position = holder.getLayoutPosition();
        if (isHeader(position) || isFooter(position)) {
            setFullSpan(holder);
        } else {
            inner.onViewAttachedToWindow(holder);
        }
    }

    /**
     * Makes the row take every column of a staggered grid.
     */
    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        // Params of other layout managers are left as they are, so outside staggered grids this
        // does nothing.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }
}
