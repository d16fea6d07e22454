/*
 * Callback contract through which BaseViewHolder reports row clicks to whoever set the listener.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.view.View;

/**
 * Told when a row (or a view in it) is clicked: the row's item, the clicked view and the row's
 * adapter position.
 */
public interface OnItemViewClickListener<T> {
    void onItemViewClick(T data, View view, int position);
}
