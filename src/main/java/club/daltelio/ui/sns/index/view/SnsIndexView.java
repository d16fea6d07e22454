/*
 * Declares what the feed index screen shows: note lists, details, banners, an empty state, toasts
 * and loading, plus the position and page it reports. Extending TracedPage lets it serve as an
 * impression target.
 */
package club.daltelio.ui.sns.index.view;

import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.ui.sns.index.contract.IndexContract;
import club.daltelio.ui.sns.index.model.ApiBanner;
import club.daltelio.ui.sns.index.model.SnsResponseData;

import java.util.List;

public interface SnsIndexView extends TracedPage {

    void showSnsList(SnsResponseData data);

    void showSnsInfo(SnsResponseData responseData);

    void showEmptyState();

    void showBanners(List<ApiBanner> banners);

    void showToast(String toast);

    void hideLoading();

    int getPosition();

    int getCurrentPage();

    void onRefresh();

    IndexContract.View2 getPresenter();
}
