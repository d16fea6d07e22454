/*
 * Contract for a page that supplies its layout, page id, optional url and web view, receives web
 * callbacks such as messages, reload and load completion, and exposes its context, shown state,
 * trace info and load statistics.
 */
package club.daltelio.baselibrary.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import club.daltelio.baselibrary.model.TraceInfo;
import club.daltelio.baselibrary.statistic.PageLoadListener;
import club.daltelio.baselibrary.widget.BaseWebView;

public interface TracedPage {
    @LayoutRes int getLayoutId();
    int getPageId();

    @Nullable
    String getPageUrl();

    BaseWebView getWebView();

    void onJsMessage(String message);

    void onReload();

    void onPageLoaded();

    @NonNull
    Context getContext();

    boolean isShown();

    @Nullable
    TraceInfo getTraceInfo();

    @NonNull
    PageLoadListener getStatistic();
}
