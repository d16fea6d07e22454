/*
 * Keeps a list of items and maps it to rows, with helpers that change the list and send the
 * matching RecyclerView notification. Row creation is left to subclasses. onBindViewHolder passes
 * each holder its item with the click listener, then calls bindData with the item and position. An
 * optional empty view follows the item count through an observer registered on first use.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of type T. Subclasses create the rows in onCreateViewHolder; binding
 * hands each row its item and the adapter's click listener.
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    /**
     * This is the live list: getItems and getData return it rather than a copy, and changes made
     * through them are not notified.
     */
    private List<T> items = new ArrayList<>();

    private OnItemViewClickListener<? super T> itemClickListener;

    private View emptyView;

    public BaseItemAdapter() {
    }

    /**
     * Keeps the given list itself, so a caller that changes it and then notifies sees the rows
     * follow.
     */
    public BaseItemAdapter(List<T> data) {
        if (data != null) {
            items = data;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        // The holder gets the adapter's current listener at every bind, so a new listener reaches
        // each row once it is rebound.
        T item = items.get(position);
        holder.attach(item, itemClickListener);
        holder.bindData(item, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getData() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Fills the list before the adapter is attached; nothing is notified.
     */
    public void initData(List<T> data) {
        // Without this check, clearing items would also empty data, since they are the same list,
        // and addAll would then copy nothing back.
        if (data == items) {
            return;
        }
        // Copies into the kept list rather than replacing it, so a list given to the constructor
        // is itself cleared and refilled.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setData(List<T> data) {
        setData(data, true);
    }

    /**
     * Replaces the list, redrawing every row when notify is true.
     */
    public void setData(List<T> data, boolean notify) {
        initData(data);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> data) {
        setData(data, true);
    }

    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        // E.g. 10 rows plus 5 new ones notify positions 10 to 14. A null or empty list returns
        // early, so no empty range is sent.
        notifyItemRangeInserted(start, data.size());
    }

    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void updateItem(T item, int position) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Redraws the rows of the given items that are in the list, and appends the ones that are not.
     */
    public void updateItems(List<T> data) {
        for (T item : data) {
            // indexOf goes by equals, so an item equal to one already in the list replaces it in
            // place. Each unmatched item is appended with its own insert notice.
            int index = items.indexOf(item);
            if (index >= 0) {
                items.set(index, item);
                notifyItemChanged(index);
            } else {
                addItem(item);
            }
        }
    }

    /**
     * For an adapter of Integer items, removeItem(5) calls this position overload, because Java
     * prefers int over boxing.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItem(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Empties the list and redraws, so rows added right after are laid out against the empty list.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * The view is shown while the adapter has no items and hidden once it has some, from now on
     * at every change the adapter notifies.
     */
    public void setEmptyView(View emptyView) {
        // The observer is registered when no empty view was set before. It reads the emptyView
        // field, so a later view takes the old one's place. Changes in place keep the count the
        // same, so only inserts, removals and full changes are watched.
        if (this.emptyView == null) {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateEmptyView();
                }
            });
        }
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public OnItemViewClickListener<? super T> getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemViewClickListener<? super T> listener) {
        setOnItemViewClickListener(listener);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener<? super T> listener) {
        // Notifying every row rebinds the visible holders, so they get the new listener.
        this.itemClickListener = listener;
        notifyDataSetChanged();
    }
}
