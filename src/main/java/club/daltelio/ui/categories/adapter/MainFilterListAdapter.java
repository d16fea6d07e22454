/*
 * Supplies the first-level category list, handing every row to a MainFilterListViewHolder whatever
 * its view type.
 */
package club.daltelio.ui.categories.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.categories.model.FirstCategory;

public class MainFilterListAdapter extends BaseItemAdapter<FirstCategory> {

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder is given only the parent and picks its own item layout.
        return new MainFilterListViewHolder(parent);
    }
}
