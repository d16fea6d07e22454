/*
 * Builds a bottom tab menu from R.layout.main_menu and forwards taps to a MenuListener. It also
 * marks the selected tab, shows cart and account badge counts and, for India, picks which price
 * tab to show from an A/B setting. The constructor inflates and binds the fixed tabs. The host
 * must then call bindTabs with four views from outside this layout; it sizes their icons, wires
 * their clicks, sets visibility, creates the badges and fills tabViews. setSelectMenu and
 * isTabSelected depend on tabViews and the A/B mode, and onBadgeCountChanged depends on the badges
 * that bindTabs creates.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.utils.DensityUtils;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.baselibrary.widget.BadgeTextView;
import club.daltelio.ui.main.HomeAbTestConfig;
import club.daltelio.ui.main.MainTab;

import java.util.ArrayList;
import java.util.List;

public class ClubMenuLinearLayout extends LinearLayout {
    @BindView(R.id.txt_home)
    TextView homeView;
    @BindView(R.id.categories_text)
    TextView categoriesView;
    @BindView(R.id.cart_text)
    TextView cartView;
    @BindView(R.id.account_text)
    TextView accountView;
    @BindView(R.id.sns_txt)
    TextView snsView;
    @BindView(R.id.lowest_price_txt)
    TextView lowestPriceView;
    @BindView(R.id.menu_lowest_price)
    FrameLayout lowestPrice;
    /**
     * These four views come in through bindTabs, not from the binding, so they stay null until
     * bindTabs runs. getTabSize, resizeIcons and updateVisibility all read them.
     */
    private TextView unbeatenText;
    private ImageView lowestPriceIcon;
    private View lowestPriceBadge;
    private View unbeatenIcon;
    @BindView(R.id.unbeaten_price)
    FrameLayout unbeatenPriceView;

    /**
     * Created in bindTabs; setCartCount and setAccountCount skip their update while these are
     * still null.
     */
    BadgeTextView cartBadge;
    BadgeTextView accountBadge;

    /**
     * Views whose selected state setSelectMenu clears before selecting one. Only bindTabs fills
     * this list, with seven text views.
     */
    private List<TextView> tabViews = new ArrayList<>();

    private MenuListener menuListener;

    /**
     * Shared by the supplied icon and unbeatenText, so tapping either one reports
     * onLowestPriceClicked, the same callback as the menu_lowest_price frame. A null menuListener
     * drops the tap.
     */
    private View.OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuListener != null) {
                menuListener.onLowestPriceClicked();
            }
        }
    };

    public ClubMenuLinearLayout(Context context) {
        // Delegates with defStyleAttr 0, so every construction path reaches initView.
        this(context, null);
    }

    public ClubMenuLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClubMenuLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches main_menu's content as children. ButterKnife.bind
        // must find them, and setMenuTexts needs the bound fields, so inflate, bind and set texts
        // must run in this order.
        inflater.inflate(R.layout.main_menu, this);
        ButterKnife.bind(this);
        setMenuTexts();
    }

    public void bindTabs(TextView unbeatenText, ImageView lowestPriceIcon, View lowestPriceBadge, View unbeatenIcon) {
        this.unbeatenText = unbeatenText;
        this.lowestPriceIcon = lowestPriceIcon;
        this.lowestPriceBadge = lowestPriceBadge;
        this.unbeatenIcon = unbeatenIcon;

        // Order matters: resizeIcons and bindClickListeners need the fields just set. The badge
        // initializers call getTabSize, which reads the visibility that updateVisibility sets just
        // before them.
        resizeIcons();
        bindClickListeners();
        updateVisibility();
        initCartBadge();
        initAccountBadge();

        tabViews.add(homeView);
        tabViews.add(categoriesView);
        tabViews.add(snsView);
        tabViews.add(lowestPriceView);
        tabViews.add(cartView);
        tabViews.add(accountView);
        // unbeatenText is added even when it is hidden, so setSelectMenu clears it too.
        tabViews.add(unbeatenText);
    }

    private void resizeIcons() {
        // Sizes are fractions of one fifth of the screen width in pixels. For a 1080 px screen,
        // tabWidth is 216; 216 × 0.48 = 103.68, truncated to 103, goes to lowestPriceIcon; 216 ×
        // 0.5866666666666667 = 126.72, truncated to 126, goes to unbeatenIcon; lowestPriceBadge
        // gets 127.
        double tabWidth = getScreenWidth() / 5.0;
        int unbeatenIconWidth = (int) (tabWidth * 0.48);

        // The casts require these views to sit in a RelativeLayout parent; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams unbeatenIconLayoutParams = (RelativeLayout.LayoutParams) lowestPriceIcon.getLayoutParams();
        unbeatenIconLayoutParams.width = unbeatenIconWidth;
        unbeatenIconLayoutParams.height = unbeatenIconWidth;
        lowestPriceIcon.setLayoutParams(unbeatenIconLayoutParams);

        int lowestPriceIconWidth = (int) (tabWidth * 0.5866666666666667);

        RelativeLayout.LayoutParams lowestPriceIconLayoutParams = (RelativeLayout.LayoutParams) unbeatenIcon.getLayoutParams();
        lowestPriceIconLayoutParams.width = lowestPriceIconWidth;
        lowestPriceIconLayoutParams.height = lowestPriceIconWidth;
        unbeatenIcon.setLayoutParams(lowestPriceIconLayoutParams);

        RelativeLayout.LayoutParams lowestPriceBadgeLayoutParams = (RelativeLayout.LayoutParams) lowestPriceBadge.getLayoutParams();
        lowestPriceBadgeLayoutParams.width = lowestPriceIconWidth + 1;
        lowestPriceBadgeLayoutParams.height = lowestPriceIconWidth + 1;
        lowestPriceBadge.setLayoutParams(lowestPriceBadgeLayoutParams);
    }

    private void bindClickListeners() {
        lowestPriceIcon.setOnClickListener(menuClickListener);
        unbeatenText.setOnClickListener(menuClickListener);
    }

    private static int getScreenWidth() {
        // Resources.getSystem() gives the whole display width in pixels, independent of this
        // view's context or measured size.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private void initCartBadge() {
        cartBadge = new BadgeTextView(getContext(), cartView);
        cartBadge.setTextSize(9.0f);
        cartBadge.setBadgePosition(2);
        int itemWidth = getTabSize();
        // The horizontal margin is screen width divided by twice the tab count, using integer
        // division, minus 24 dp from DensityUtils. With a 1080 px screen, 5 tabs give 108 and 4
        // tabs give 135 before the subtraction. The vertical margin is 2 dp.
        cartBadge.setBadgeMargin(ScreenUtils.getScreenWidth() / (itemWidth * 2) - DensityUtils.dp2px(getContext(), 24), DensityUtils.dp2px(getContext(), 2));
    }

    private void initAccountBadge() {
        accountBadge = new BadgeTextView(getContext(), accountView);
        accountBadge.setTextSize(9.0f);
        accountBadge.setBadgePosition(2);
        int itemWidth = getTabSize();
        // Uses the same margin rule as the cart badge, so both badges shift together when the tab
        // count changes.
        accountBadge.setBadgeMargin(ScreenUtils.getScreenWidth() / (itemWidth * 2) - DensityUtils.dp2px(getContext(), 24), DensityUtils.dp2px(getContext(), 2));
    }

    public int getTabSize() {
        // Counts five tabs when either price variant is visible and four otherwise. It reads
        // unbeatenText, so bindTabs must have run first.
        if (lowestPrice.getVisibility() == View.VISIBLE || unbeatenText.getVisibility() == View.VISIBLE) {
            return 5;
        }
        return 4;
    }

    /**
     * The generated binding attaches debounced listeners to these ids. Each id maps to one
     * MenuListener callback, and taps are dropped while no listener is set.
     */
    @OnClick({R.id.home, R.id.categories, R.id.discovery, R.id.cart, R.id.account, R.id.menu_lowest_price})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.home:
                if (menuListener != null) {
                    menuListener.onHomeClicked();
                }
                break;
            case R.id.categories:
                if (menuListener != null) {
                    menuListener.onCategoryClicked();
                }
                break;
            case R.id.cart:
                if (menuListener != null) {
                    menuListener.onCartClicked();
                }
                break;
            case R.id.account:
                if (menuListener != null) {
                    menuListener.onAccountClicked();
                }
                break;
            case R.id.discovery:
                if (menuListener != null) {
                    menuListener.onDiscoveryClicked();
                }
                break;
            case R.id.menu_lowest_price:
                if (menuListener != null) {
                    menuListener.onLowestPriceClicked();
                }
                break;
        }
    }

    public void setListener(MenuListener _menuListener) {
        // Replaces any earlier listener; passing null silences all callbacks.
        menuListener = _menuListener;
    }

    public void setSelectMenu(MainTab tab) {
        // Clears every view in tabViews first, then selects the view that matches tab. For
        // Unbeaten, isLowestPriceMode chooses between lowestPriceView and unbeatenText. A MainTab
        // value not listed leaves nothing selected.
        TextView select = null;
        for (TextView view : tabViews) {
            view.setSelected(false);
        }
        switch (tab) {
            case Home:
                if(homeView.isSelected()) {
                    return;
                }
                select = homeView;
                break;
            case Category:
                if(categoriesView.isSelected()) {
                    return;
                }
                select = categoriesView;
                break;
            case Cart:
                if(cartView.isSelected()) {
                    return;
                }
                select = cartView;
                break;
            case Account:
                if(accountView.isSelected()) {
                    return;
                }
                select = accountView;
                break;
            case Social:
                if(snsView.isSelected()) {
                    return;
                }
                select = snsView;
                break;
            case Unbeaten:
                if(isLowestPriceMode()) {
                    if(lowestPriceView != null && lowestPriceView.isSelected()) {
                        return;
                    }
                    select = lowestPriceView;
                } else {
                    if(unbeatenText != null && unbeatenText.isSelected()) {
                        return;
                    }
                    select = unbeatenText;
                }
                break;
        }
        if (select != null) {
            select.setSelected(true);
        }
    }

    /**
     * Reports the state that setSelectMenu set. Any tab not listed, and a null view in the
     * Unbeaten case, yields false.
     */
    public boolean isTabSelected(MainTab tab) {
        switch (tab) {
            case Home:
                if (homeView.isSelected()) return true;
                break;
            case Category:
                if (categoriesView.isSelected()) return true;
                break;
            case Cart:
                if (cartView.isSelected()) return true;
                break;
            case Account:
                if (accountView.isSelected()) return true;
                break;
            case Social:
                if (snsView.isSelected()) return true;
                break;
            case Unbeaten:
                // In lowest-price mode this case checks lowestPriceView, otherwise unbeatenText.
                if (isLowestPriceMode()) {
                    if (lowestPriceView != null && lowestPriceView.isSelected()) return true;
                } else if (unbeatenText != null && unbeatenText.isSelected()) return true;
        }

        return false;
    }

    /**
     * Callbacks from onViewClicked and menuClickListener. Three views reach onLowestPriceClicked:
     * the menu_lowest_price frame, lowestPriceIcon and unbeatenText.
     */
    public interface MenuListener {
        void onHomeClicked();

        void onCategoryClicked();

        void onCartClicked();

        void onAccountClicked();

        void onDiscoveryClicked();

        void onLowestPriceClicked();
    }

    /**
     * Sets five labels from string resources; snsView and unbeatenText are not touched here.
     */
    public void setMenuTexts() {
        homeView.setText(getResources().getString(R.string.menu_home));
        categoriesView.setText(getResources().getString(R.string.menu_categories));
        cartView.setText(getResources().getString(R.string.menu_cart));
        accountView.setText(getResources().getString(R.string.menu_account));
        lowestPriceView.setText(getResources().getString(R.string.lowest_price));
    }

    private void updateVisibility() {
        String[] info = CountryHelper.loadCountryInfo();
        String country = "";
        // The country code is taken from the second entry only when loadCountryInfo returns
        // exactly two entries, and it is lowercased so that IN also matches. Any other length
        // leaves it empty, and the India branch then rests on CountryHelper.isIndia alone.
        if (info.length == 2) {
            country = info[1].toLowerCase();
        }
        if (CountryHelper.isIndia() || "in".equals(country)) {
            // There are three India variants. Lowest-price mode shows only the lowestPrice frame.
            // Unbeaten mode hides every price view, which leaves four tabs. Any other A/B value
            // shows the unbeaten set and hides lowestPrice.
            if (isLowestPriceMode()) {
                unbeatenText.setVisibility(View.GONE);
                lowestPriceIcon.setVisibility(View.GONE);
                lowestPriceBadge.setVisibility(View.GONE);
                unbeatenIcon.setVisibility(View.GONE);

                lowestPrice.setVisibility(View.VISIBLE);
                unbeatenPriceView.setVisibility(View.GONE);
            } else if (isUnbeatenMode()) {
                unbeatenText.setVisibility(View.GONE);
                lowestPriceIcon.setVisibility(View.GONE);
                lowestPriceBadge.setVisibility(View.GONE);
                unbeatenIcon.setVisibility(View.GONE);
                unbeatenPriceView.setVisibility(View.GONE);
                lowestPrice.setVisibility(View.GONE);
            } else {
                unbeatenText.setVisibility(View.VISIBLE);
                lowestPriceIcon.setVisibility(View.VISIBLE);
                lowestPriceBadge.setVisibility(View.VISIBLE);
                unbeatenIcon.setVisibility(View.VISIBLE);
                unbeatenPriceView.setVisibility(View.VISIBLE);
                lowestPrice.setVisibility(View.GONE);
            }
        } else {
            // Outside India only the two frames are hidden; the four views from bindTabs keep
            // whatever visibility they already had.
            lowestPrice.setVisibility(View.GONE);
            unbeatenPriceView.setVisibility(View.GONE);
        }
    }

    private boolean isLowestPriceMode() {
        // Both modes read the same A/B value: 2 selects lowest-price mode, 3 selects unbeaten
        // mode, and anything else falls to the last branch of updateVisibility.
        return HomeAbTestConfig.INSTANCE.getUnbeatenIcon() == 2;
    }

    private boolean isUnbeatenMode() {
        return HomeAbTestConfig.INSTANCE.getUnbeatenIcon() == 3;
    }

    private void setCartCount(int count) {
        if(cartBadge != null){
            // A positive count shows the badge with that number. Zero or a negative count makes it
            // INVISIBLE, which keeps its space, rather than GONE.
            if(count > 0){
                cartBadge.setVisibility(VISIBLE);
                cartBadge.setCircleText(count);
            }else{
                cartBadge.setVisibility(INVISIBLE);
            }
        }
    }

    private void setAccountCount(int count) {
        // Same rule as setCartCount, applied to the account badge.
        if(accountBadge != null){
            if(count > 0){
                accountBadge.setVisibility(VISIBLE);
                accountBadge.setCircleText(count);
            }else{
                accountBadge.setVisibility(INVISIBLE);
            }
        }
    }

    public void onBadgeCountChanged(MainTab tab, boolean isFinal, int badgeCount) {
        // Only the Cart and Account tabs have badges; counts for other tabs are ignored.
        switch (tab) {
            case Cart:
                setCartCount(badgeCount);
                break;
            case Account:
                setAccountCount(badgeCount);
                break;
            default:
                break;
        }
    }
}
