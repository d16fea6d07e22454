/*
 * Adapter for a list of ChannelModel items that builds each row as a ChannelViewHolder on the
 * parent, taking everything else from BaseItemAdapter.
 */
package club.daltelio.ui.message.index.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.message.cflooks.list.ChannelViewHolder;
import club.daltelio.ui.message.index.model.ChannelModel;

public class ChannelAdapter extends BaseItemAdapter<ChannelModel> {
    public ChannelAdapter(Context context) {
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same holder type.
        return new ChannelViewHolder(parent);
    }
}
