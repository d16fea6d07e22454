/*
 * Builds a title bar from R.layout.layout_title_custom. Styled attributes supply a left icon, a
 * center logo or title, left and right text and three colors, which initViews applies after
 * inflating and binding. Taps on the left container, the center logo or text and the right panel
 * go to a TitleClickListener, whose methods do nothing by default. The right panel starts hidden:
 * setRightView replaces its content and setRightVisible shows it. Other setters change the left
 * text, the center title and visibility after construction.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.daltelio.R;

public class CustomTitleLinearLayout extends FrameLayout {
    @BindView(R.id.layout_title_txt_title_left)
    public IconFontTextView txtTitleLeft;
    @BindView(R.id.layout_title_img_left)
    ImageView imgLeft;
    @BindView(R.id.layout_title_txt_title_center)
    TextView txtTitleCenter;
    @BindView(R.id.layout_title_ly_right)
    FrameLayout lyRight;
    @BindView(R.id.layout_title_logo)
    ImageView logo;
    @BindView(R.id.layout_title_right)
    IconFontTextView txtTitleRight;
    @BindView(R.id.layout_title_container)
    FrameLayout mContainerLayout;
    private Drawable leftIcon;
    private String titleText;
    private Drawable centerLogo;
    private Context context;
    private String leftText;
    private String rightText;
    /**
     * Field initializers run after the FrameLayout constructor returns and before readAttributes,
     * so getResources is already usable. These values act as defaults that attributes can
     * override.
     */
    private final int whiteColor = getResources().getColor(R.color.white);
    private final int darkTextColor = getResources().getColor(R.color.deep_text);
    private final int defaultTitleColor = getResources().getColor(R.color.deep_text);
    private int backgroundColor = whiteColor;
    private int centerTextColor = defaultTitleColor;
    private int sideTextColor = darkTextColor;

    public CustomTitleLinearLayout(Context context) {
        this(context, null);
    }

    public CustomTitleLinearLayout(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr; it reaches only the superclass, because readAttributes does
        // not use it.
        this(context, attrs, -1);
    }

    public FrameLayout getRightLayout() {
        return lyRight;
    }

    public CustomTitleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attributes must be read first because initViews applies the fields they fill.
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Null attrs, as from the one-argument constructor, keeps every default.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleItemCustom);
        if (a == null) {
            return;
        }
        // Iterates only the attributes set on this view. Index 3 and any index not listed are not
        // handled and leave the fields unchanged.
        final int N = a.getIndexCount();
        // attribute indices within R.styleable.TitleItemCustom
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == 2) {
                leftIcon = a.getDrawable(attr);
            } else if (attr == 5) {
                titleText = a.getString(attr);
            }  else if (attr == 7) {
                leftText = a.getString(attr);
            } else if (attr == 8) {
                rightText = a.getString(attr);
            } else if (attr == 1) {
                centerLogo = a.getDrawable(attr);
            } else if (attr == 0) {
                backgroundColor = a.getColor(attr, getResources().getColor(R.color.white));
            } else if (attr == 6) {
                centerTextColor = a.getColor(attr, getResources().getColor(R.color.deep_text));
            } else if (attr == 4) {
                sideTextColor = a.getColor(attr, getResources().getColor(R.color.deep_text));
            }
        }
        // A TypedArray must be recycled after reading and cannot be read afterwards.
        a.recycle();
    }

    private void initViews() {
        // Inflating into this, followed by ButterKnife.bind, fills the bound fields used below.
        LayoutInflater.from(context).inflate(R.layout.layout_title_custom, this);
        ButterKnife.bind(this);
        if (leftIcon != null) {
            imgLeft.setVisibility(View.VISIBLE);
            imgLeft.setImageDrawable(leftIcon);
        } else {
            imgLeft.setVisibility(View.GONE);
        }

        // Center content has a priority order: a logo drawable wins, then non-empty title text.
        // With neither, the logo view is shown without a drawable being set, so it keeps its
        // existing image.
        if (centerLogo != null) {
            logo.setVisibility(View.VISIBLE);
            txtTitleCenter.setVisibility(View.GONE);
            logo.setImageDrawable(centerLogo);
        } else if (!TextUtils.isEmpty(titleText)) {
            logo.setVisibility(View.GONE);
            txtTitleCenter.setVisibility(View.VISIBLE);
            txtTitleCenter.setText(titleText);
        } else {
            logo.setVisibility(View.VISIBLE);
            txtTitleCenter.setVisibility(View.GONE);
        }

        setTxtTitleLeft(leftText);

        if (!TextUtils.isEmpty(rightText)) {
            txtTitleRight.setText(rightText);
        } else {
            txtTitleRight.setText("");
        }
        mContainerLayout.setBackgroundColor(backgroundColor);
        txtTitleLeft.setTextColor(sideTextColor);
        txtTitleRight.setTextColor(sideTextColor);
        txtTitleCenter.setTextColor(centerTextColor);
        // The right panel always starts GONE, even when rightText was set; callers must call
        // setRightVisible(true) to show it.
        setRightVisible(false);
    }

    public void setTxtTitleLeft(String s) {
        // Null or empty text clears the label rather than passing null to setText.
        if (!TextUtils.isEmpty(s)) {
            txtTitleLeft.setText(s);
        } else {
            txtTitleLeft.setText("");
        }
    }
    public void setRightView(int rightView) {
        // Removes earlier content, then inflates with attachToRoot false so that layout params
        // come from lyRight, and adds the result. Visibility does not change, so a hidden panel
        // stays hidden.
        lyRight.removeAllViews();
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(rightView, lyRight, false);
        lyRight.addView(view);
    }
    /**
     * 控制左边文字是否显示
     */
    public void setLeftTextVisible(boolean visible) {
        if (visible) {
            txtTitleLeft.setVisibility(VISIBLE);
        } else {
            txtTitleLeft.setVisibility(GONE);
        }
    }

    public void setTitleCenter(String titleText) {
        // Follows the same rule as initViews without a logo drawable: non-empty text replaces the
        // logo, and empty or null text brings the logo back.
        if (!TextUtils.isEmpty(titleText)) {
            logo.setVisibility(View.GONE);
            txtTitleCenter.setVisibility(View.VISIBLE);
            txtTitleCenter.setText(titleText);
        } else {
            txtTitleCenter.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
        }
    }

    public void setRightVisible(boolean visible) {
        if (visible) {
            lyRight.setVisibility(VISIBLE);
        } else {
            lyRight.setVisibility(GONE);
        }
    }

    public View getContainerLayout() {
        return mContainerLayout;
    }

    @OnClick({R.id.layout_title_txt_title_center, R.id.layout_title_logo, R.id.layout_title_container_left, R.id.layout_title_ly_right})
    public void onViewClicked(View view) {
        // The logo and the center text share onTitleClicked. Taps are ignored while no listener is
        // set, and they arrive through the debounced listeners from the generated binding.
        switch (view.getId()) {
            case R.id.layout_title_container_left:
                if (clickListener != null) {
                    clickListener.onBackClicked();
                }
                break;
            case R.id.layout_title_logo:
            case R.id.layout_title_txt_title_center:
                if (clickListener != null) {
                    clickListener.onTitleClicked();
                }
                break;
            case R.id.layout_title_ly_right:
                if (clickListener != null) {
                    clickListener.onRightClicked();
                }
                break;
            default:
                break;
        }
    }

    public TextView getCenterTextView() {
        return txtTitleCenter;
    }

    private TitleClickListener clickListener;

    public TitleClickListener getListener() {
        return clickListener;
    }

    public void setListener(TitleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Abstract with empty methods, so a subclass overrides only the callbacks it needs.
     */
    public static abstract class TitleClickListener {

        public void onBackClicked() {

        }

        public void onTitleClicked() {

        }

        public void onRightClicked() {

        }
    }
}
