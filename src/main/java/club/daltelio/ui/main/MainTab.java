/*
 * Lists the main screen's tabs, each paired with a lowercase name returned by getTabName, and maps
 * a name back to its tab.
 */
package club.daltelio.ui.main;

import android.text.TextUtils;

public enum MainTab {
    Home("home"),
    Cart("cart"),
    Category("category"),
    Account("account"),
    Social("social"),
    Unbeaten("unbeaten"),;

    private String mTabName;

    MainTab(String tabName) {
        mTabName = tabName;
    }

    /**
     * A null, empty or unknown name falls back to Home. The match is case-sensitive, so
     * parse("cart") gives Cart while parse("Cart") gives Home.
     */
    public static MainTab parse(String tab) {
        if (TextUtils.isEmpty(tab)) {
            return Home;
        }
        switch (tab) {
            case "home":
                return Home;
            case "cart":
                return Cart;
            case "category":
                return Category;
            case "account":
                return Account;
            case "social":
                return Social;
            case "unbeaten":
                return Unbeaten;
            default:
                return Home;
        }
    }

    public String getTabName() {
        return mTabName;
    }
}
