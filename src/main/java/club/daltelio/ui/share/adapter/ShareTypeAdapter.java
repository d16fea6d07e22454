/*
 * Adapter for the share dialog's item list: it leaves everything but holder creation to
 * BaseItemAdapter, and builds a ShareViewHolder for every view type.
 */
package club.daltelio.ui.share.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.share.viewholders.ShareViewHolder;

public class ShareTypeAdapter extends BaseItemAdapter {

    public ShareTypeAdapter(Context context) {
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShareViewHolder(parent);
    }
}
