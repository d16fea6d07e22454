/*
 * Declares the MVP pair for the main screen: View2 shows the account dot, the free gift and the
 * cart countdown, and Presenter handles tab selection, the login check, refresh and loading of
 * cart, account and category data.
 */
package club.daltelio.ui.main;

import club.daltelio.baselibrary.BaseContract;
import club.daltelio.baselibrary.view.FragmentMvpView;
import club.daltelio.ui.main.model.AccountDotInfo;
import club.daltelio.ui.main.model.FreeGiftShowData;

public interface MainContract {
    interface View2 extends FragmentMvpView<Presenter> {
        void showAccountDot(AccountDotInfo accountDotInfo);

        void showFreeGift(FreeGiftShowData showData);

        void showCountdown(Long cartNotEmptyStartTime, Long countDownSeconds);

        void setContentWithStatusBar(int activityMainContent);
    }

    interface Presenter extends BaseContract.Presenter<View2> {
        void showTab(String tab);

        void checkLogin();

        void refresh();

        void loadCart();

        void loadAccount();

        void loadCategory();
    }
}
