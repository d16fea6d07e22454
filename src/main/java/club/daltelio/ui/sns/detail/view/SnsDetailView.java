/*
 * Callback contract for the note detail page. It combines item clicks, note deletion, following,
 * liking and login requests with handlers for deleted comments and for product, ad and link
 * clicks, plus access to the traced page and a shared tag map.
 */
package club.daltelio.ui.sns.detail.view;

import android.util.SparseArray;

import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener;
import club.daltelio.ui.sns.action.FollowAction;
import club.daltelio.ui.sns.action.LikeAction;
import club.daltelio.ui.sns.action.LoginRequester;
import club.daltelio.ui.sns.action.NoteDeleter;
import club.daltelio.ui.sns.index.model.ApiNoteAdv;
import club.daltelio.ui.sns.index.model.ApiSimpleProduct;

public interface SnsDetailView extends OnItemViewClickListener, NoteDeleter, FollowAction, LikeAction, LoginRequester {

    TracedPage getPageView();

    void onCommentDeleted(long commentId);

    void onProductClick(ApiSimpleProduct product);

    void onNoteAdvClick(ApiNoteAdv adv);

    SparseArray<Integer> getTagMap();

    void onUrlClick(String url);
}
