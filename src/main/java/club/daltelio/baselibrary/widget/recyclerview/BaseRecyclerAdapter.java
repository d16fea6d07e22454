/*
 * Holds rows of any type in parallel lists: items[i] is row i's data and itemTypes[i] its view
 * type, which is either an index into holderClasses or TYPE_DEFAULT. onCreateViewHolder builds
 * holders from those classes by reflection, or through createItemViewHolder for default rows.
 * onBindViewHolder hands each holder its item and the listener. A footer line, present while
 * footerText is set, sits at position items.size(), after every row.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows each name their view holder class (a BaseViewHolder with a (ViewGroup)
 * constructor), followed by an optional footer line: "no more data", or a retry prompt that asks
 * for the next page again when tapped.
 */
public class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative like TYPE_DEFAULT, so neither can clash with holder class indexes, which start at
     * 0.
     */
    static final int TYPE_FOOTER = -100;

    /**
     * Rows added without a holder class (addItems) use this type and createItemViewHolder.
     */
    private static final int TYPE_DEFAULT = -1;

    protected final Context context;

    private final List<Object> items = new ArrayList<>();
    private final List<Integer> itemTypes = new ArrayList<>();
    /**
     * A class's index here is its view type and never changes, since clear keeps this list. E.g.
     * adding A, then B, then A again gives types 0, 1, 0.
     */
    private final List<Class<? extends BaseViewHolder>> holderClasses = new ArrayList<>();

    private OnItemViewClickListener listener;

    private String footerText;
    private boolean footerRetry;
    private RecyclerAction retryAction;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds rows added with addItems; override it for a list of one row kind.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Reached only for TYPE_DEFAULT rows, so viewType is always -1 here.
        throw new IllegalStateException("No view holder for view type " + viewType);
    }

    public void addItem(Class<? extends BaseViewHolder> holderClass, Object data) {
        int type = holderClasses.indexOf(holderClass);
        if (type < 0) {
            holderClasses.add(holderClass);
            type = holderClasses.size() - 1;
        }
        items.add(data);
        itemTypes.add(type);
        // While a footer shows, the new row goes in just before it, at the old footer position.
        notifyItemInserted(items.size() - 1);
    }

    public void addData(Class<? extends BaseViewHolder> holderClass, List<?> data) {
        if (data == null) {
            return;
        }
        for (Object item : data) {
            // Each row is added and notified one at a time through addItem.
            addItem(holderClass, item);
        }
    }

    public void addItems(List<?> data) {
        if (data == null) {
            return;
        }
        int start = items.size();
        for (Object item : data) {
            items.add(item);
            itemTypes.add(TYPE_DEFAULT);
        }
        // One range notice covers the whole batch, e.g. 20 rows plus 10 new ones notify positions
        // 20 to 29.
        notifyItemRangeInserted(start, data.size());
    }

    public void updateItem(Object data, int position) {
        // Out-of-range positions, the footer's included, are ignored.
        if (position >= 0 && position < items.size()) {
            items.set(position, data);
            notifyItemChanged(position);
        }
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Removes every row and the footer.
     */
    public void clear() {
        items.clear();
        itemTypes.clear();
        footerText = null;
        notifyDataSetChanged();
    }

    public void clearData() {
        clear();
    }

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * Shows a footer line after the rows. With retry, tapping it runs the retry action (the
     * list's load-more); without, it marks the end of the list.
     */
    public void setFooter(String text, boolean retry) {
        boolean had = hasFooter();
        footerText = text;
        footerRetry = retry;
        // E.g. with 20 rows the footer is position 20. An existing footer is rebound with the new
        // text; otherwise a new one is inserted there.
        if (had) {
            notifyItemChanged(items.size());
        } else {
            notifyItemInserted(items.size());
        }
    }

    public void removeFooter() {
        if (hasFooter()) {
            footerText = null;
            notifyItemRemoved(items.size());
        }
    }

    /**
     * False once a "no more data" footer is shown.
     */
    public boolean hasMore() {
        // No footer or a retry footer still allows loading; only a footer without retry ends it.
        return !hasFooter() || footerRetry;
    }

    void setRetryAction(RecyclerAction retryAction) {
        this.retryAction = retryAction;
    }

    /**
     * Rows take one column of the grid, the footer all of them.
     */
    public void setSpanSizeLookup(final GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // E.g. with 3 columns each row spans 1 and the footer spans 3, so it takes a full
                // line.
                return getItemViewType(position) == TYPE_FOOTER ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    private boolean hasFooter() {
        return footerText != null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) {
            return TYPE_FOOTER;
        }
        // Positions at or past items.size() are the footer, so this never reads itemTypes out of
        // range.
        return itemTypes.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    parent.getResources().getDisplayMetrics());
            footer.setPadding(padding, padding, padding, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the footer
            // TextView.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        if (viewType == TYPE_DEFAULT) {
            return createItemViewHolder(parent, viewType);
        }
        Class<? extends BaseViewHolder> holderClass = holderClasses.get(viewType);
        try {
            // Needs a public constructor taking a single ViewGroup, and a nested holder class must
            // be static for that constructor to exist. Any failure is rethrown as
            // IllegalStateException naming the class.
            return holderClass.getConstructor(ViewGroup.class).newInstance(parent);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            TextView footer = (TextView) holder.itemView;
            footer.setText(footerText);
            if (footerRetry) {
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The footer is removed before the retry runs, so the load can call
                        // setFooter again to insert a fresh one.
                        removeFooter();
                        if (retryAction != null) {
                            retryAction.onAction();
                        }
                    }
                });
            } else {
                footer.setOnClickListener(null);
                // setOnClickListener marks the view clickable even when given null, so clickable
                // is turned off after it.
                footer.setClickable(false);
            }
            return;
        }
        BaseViewHolder baseHolder = (BaseViewHolder) holder;
        Object item = items.get(position);
        // The unchecked call passes the item to whatever holder the row's type built; pairing data
        // with a matching holder class is up to the code that added the row.
        baseHolder.attach(item, listener);
        baseHolder.bindData(item, position);
    }
}
