/*
 * Supplies the follow-list query values to FollowListPresenter and receives either a page of users
 * or an error message.
 */
package club.daltelio.ui.sns.profile.view;

import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.ui.sns.profile.model.SnsUser;

import java.util.List;

public interface FollowListView extends TracedPage {
    long getUid();

    int getPageNo();

    int getFollowType();

    int getPageSize();

    void showError(String content);

    void showUsers(List<SnsUser> data);
}
