/*
 * Holds one list row's item and the adapter's click listener, and turns a tap on the whole row
 * into a listener call with the item, the row view and the row's adapter position. The adapter
 * calls attach first and then bindData(data, position), which by default falls through to
 * bindData(data). Both paths store the item in the one field that the click handler reads when the
 * tap happens, so a click always reports the item bound last.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlinx.android.extensions.LayoutContainer;

/**
 * A row of a BaseItemAdapter. It holds the item it shows and the adapter's click listener; a click
 * on the row tells the listener with the item and the row's position. Subclasses fill the row in
 * bindData and call super.bindData to keep the item.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder implements LayoutContainer {

    /**
     * Protected so that subclasses can report clicks on views inside the row to the same listener;
     * it stays null until attach or the setter supplies one.
     */
    protected OnItemViewClickListener<? super T> mRecyclerItemViewClickListener;

    private T data;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        // The handler reads the data field when the tap happens, not when the holder is built, so
        // a recycled row reports its current item; before any bind it reports null.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(data);
            }
        });
    }

    public BaseViewHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
        // attachToRoot is false here: the parent only supplies the layout params, and RecyclerView
        // adds the view itself.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void bindData(T data) {
        this.data = data;
    }

    /**
     * What the adapter calls, with the item's position in the adapter's own list; rows that need
     * the position override this one, the others bindData(T).
     */
    public void bindData(T data, int position) {
        bindData(data);
    }

    /**
     * Called when the row is clicked; tells the adapter's listener with the item, the row and its
     * position. Rows that act on their own click override it.
     */
    public void onItemViewClick(T item) {
        if (mRecyclerItemViewClickListener != null) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or a data change has not yet been laid out.
            mRecyclerItemViewClickListener.onItemViewClick(item, itemView, getAdapterPosition());
        }
    }

    public T getData() {
        return data;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener<? super T> listener) {
        this.mRecyclerItemViewClickListener = listener;
    }

    @NonNull
    @Override
    public View getContainerView() {
        // Kotlin synthetic view properties look up their views in this container, so they search
        // inside the row.
        return itemView;
    }

    /**
     * Called by the adapter before bindData, so the item and listener are set even when a
     * subclass does not call super.bindData.
     */
    void attach(T data, OnItemViewClickListener<? super T> listener) {
        this.data = data;
        // A null listener leaves the current one in place, so a listener set through
        // setOnItemViewClickListener survives binds from an adapter that has none.
        if (listener != null) {
            this.mRecyclerItemViewClickListener = listener;
        }
    }
}
