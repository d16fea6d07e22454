/*
 * Holds one row of the share dialog: it inflates share_dialog_item, attaches its icon-font and
 * name views, and fills them from a ShareTypeData by setting the icon text, the icon's text color
 * and the label.
 */
package club.daltelio.ui.share.viewholders;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.share.model.ShareTypeData;
import club.daltelio.widget.IconFontTextView;

public class ShareViewHolder extends BaseViewHolder{

    @BindView(R.id.share_dialog_item_txt_img)
    IconFontTextView mTxtImg;

    @BindView(R.id.share_dialog_item_txt_name)
    TextView mTxtName;

    public ShareViewHolder(ViewGroup parent) {
        super(parent, R.layout.share_dialog_item);
        if (itemView != null) {
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void bindData(Object data) {
        // Any data passed here must be a ShareTypeData, or the cast throws ClassCastException.
        bindShareData((ShareTypeData) data);
    }

    public void bindShareData(ShareTypeData data) {
        // Hands the item to the base holder before the views are filled.
        super.bindData(data);
        String txt = data.getImageStr();
        int color = data.getImageStrColor();
        String name = data.getShareTypeContent();

        mTxtImg.setText(txt);
        mTxtImg.setTextColor(color);
        mTxtName.setText(name);
    }

}
