/*
 * Binds one first-level category row and draws it as either selected or unselected from a static
 * selected index. The holder finds its views, then on each bind compares its layout position with
 * that index. The selected row shows a bottom line, and a top line unless it is the first row.
 * Every other row shows only a right line.
 */
package club.daltelio.ui.categories.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.categories.model.FirstCategory;

public class MainFilterListViewHolder extends BaseViewHolder<FirstCategory> {


    // Position of the currently selected category, shared by all holders
    public static int selectedPosition = 0;
    @BindView(R.id.v_line_top)
    View vLineTop;
    @BindView(R.id.tv_fiter_name)
    TextView tvFiterName;
    @BindView(R.id.v_line_bottom)
    View vLineBottom;
    @BindView(R.id.v_line_right)
    View vLineRight;
    @BindView(R.id.ly_main_filter_list)
    View lyMainFilterList;

    public MainFilterListViewHolder(ViewGroup parentView) {
        super(parentView, R.layout.main_filter_list_item);
        // View lookup runs only when the base class produced an item view, so the fields stay null
        // otherwise.
        if (itemView != null) {
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void bindData(FirstCategory data) {
        bindCategory(data);
    }

    public void bindCategory(FirstCategory first) {
        String name = first.getName();
        // This uses the layout position, so the result depends on where the row sits when it is
        // bound, not on the data item.
        if (getLayoutPosition() == selectedPosition) {

            lyMainFilterList.setSelected(true);
            vLineRight.setVisibility(View.GONE);
            vLineBottom.setVisibility(View.VISIBLE);
            // At index 0 the top line is INVISIBLE rather than GONE, so it keeps its space while
            // nothing is drawn above the first row.
            if (selectedPosition == 0) {
                vLineTop.setVisibility(View.INVISIBLE);
            } else {
                vLineTop.setVisibility(View.VISIBLE);
            }
        } else {
            lyMainFilterList.setSelected(false);
            vLineTop.setVisibility(View.INVISIBLE);
            vLineBottom.setVisibility(View.INVISIBLE);
            vLineRight.setVisibility(View.VISIBLE);
        }
        // When the name is null or empty the old text stays, so a recycled holder can still show
        // the previous row's name.
        if (!TextUtils.isEmpty(name)) {
            tvFiterName.setText(name);
        }
    }

}
