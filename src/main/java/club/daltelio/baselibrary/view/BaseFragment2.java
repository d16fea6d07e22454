/*
 * Fragment base that inflates getLayoutId, binds views with ButterKnife, and reports page loading,
 * visibility and impressions. The statistics tracker is marked in onCreateView, onViewCreated and
 * onActivityCreated, the last after the subclass hooks have run and trace info is built. Showing
 * and hiding, whether from resume and pause, setUserVisibleHint or onHiddenChanged, call
 * onPageShow or onPageHide in the script of any web view getWebView returns, and report
 * impressions and stay time through EventTracker. Once a visibility hint has been set, onStart
 * stops reporting impressions and leaves that to setUserVisibleHint.
 */
package club.daltelio.baselibrary.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.model.TraceInfo;
import club.daltelio.baselibrary.statistic.DebugTracer;
import club.daltelio.baselibrary.statistic.EventId;
import club.daltelio.baselibrary.statistic.PageLoadListener;
import club.daltelio.baselibrary.statistic.user.EventTracker;
import club.daltelio.baselibrary.statistic.user.UserStatistics;
import club.daltelio.baselibrary.utils.StatusBarUtils;
import club.daltelio.baselibrary.widget.BaseWebView;

public abstract class BaseFragment2 extends BaseFragment implements TracedPage {

    /**
     * Kept from onAttach and returned by getContext instead of the superclass value; nothing here
     * clears it on detach. buildTraceInfo reads it to reach the host activity.
     */
    protected Context attachedContext;
    /**
     * Null until initTrace runs in onActivityCreated; each initTrace call replaces it.
     */
    protected TraceInfo traceInfo;
    private DebugTracer.ViewTracker statisticTracker = new DebugTracer.ViewTracker(this);
    private boolean hasSetUserVisibleHint = false;

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    /**
     * Inflates the layout and binds ButterKnife views.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both tracker calls come before inflation, and markNativeEnd follows in onViewCreated, so
        // inflation and binding fall between them.
        statisticTracker.markNativeStart().onRenderStart();
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(BaseFragment2.this, view);
        return view;
    }

    /**
     * Marks the end of native layout inflation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        statisticTracker.markNativeEnd();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onPreActivityCreated();
        // initTrace follows initData, so getPageUrl can use whatever initData prepared; listeners
        // attach only after onNetworkStart has been called.
        initData();
        initTrace();
        statisticTracker.onNetworkStart();
        initListeners();
    }


    /**
     * Sets a white status bar.
     */
    public void setStatusBarWhite() {
        StatusBarUtils.setStatusBarColor(getActivity(), StatusBarUtils.StatusBarStyle.WHITE, false, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initTrace() {
        buildTraceInfo();
    }

    private void buildTraceInfo() {
        String url = null;
        int pageId = 0;
        // With a BaseActivity host that has trace info, its page id and url are copied; otherwise,
        // e.g. under a plain Activity, the result is TraceInfo(0, viewState, null, getPageUrl()).
        if (attachedContext instanceof BaseActivity && ((BaseActivity) attachedContext).getTraceInfo()!=null) {
            TraceInfo traceInfo = ((BaseActivity) attachedContext).getTraceInfo();
            pageId = traceInfo.getPageId();
            url = traceInfo.getUrl();
        }
        traceInfo = new TraceInfo(pageId, UserStatistics.getViewState(this), url, getPageUrl());
    }

    @NonNull
    @Override
    public PageLoadListener getStatistic() {
        return statisticTracker;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarWhite();
        // isVisible needs the fragment added, not hidden and its view shown, so a hidden tab does
        // not report a show when the activity resumes; onPause mirrors this.
        if (isVisible()) {
            notifyPageShow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // For fragments driven by setUserVisibleHint, that method reports the impression instead,
        // so start does not add a second one.
        if (isShown() && !hasSetUserVisibleHint) {
            trackPageShow();
        }
    }

    protected void trackPageShow(){
        EventTracker.trackImpression(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible()) {
            notifyPageHide();
        }
    }

    protected void notifyPageShow() {
        if (getWebView() != null) {
            // The script checks that window.CFNative exists and has onPageShow before calling it,
            // so pages without that object raise no script error.
            getWebView().runJavascript("if (window.CFNative != null && window.CFNative.hasOwnProperty(\"onPageShow\")) {" +
                    "window.CFNative.onPageShow()}");
        }
    }

    protected void notifyPageHide() {

        if (getWebView() != null) {
            getWebView().runJavascript("if (window.CFNative != null && window.CFNative.hasOwnProperty(\"onPageHide\")) {"
                    + "window.CFNative.onPageHide()}");
        }
        // Only stay time is gated by isTrackingEnabled; impressions from trackPageShow are not.
        if (isTrackingEnabled()) {
            trackPageHide();
        }
    }

    public void trackPageHide() {
        EventTracker.trackStay(this);
    }

    public boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        hasSetUserVisibleHint = true;
        // Show is sent even before the fragment is added; hide only after, since a hint can arrive
        // before attachment.
        if (isVisibleToUser) {
           notifyPageShow();
        } else if (isAdded()) {
            notifyPageHide();
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            trackPageShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBarWhite();
            if (isAdded()) {
                notifyPageShow();
            }
        } else {
            if (isAdded()) {
                notifyPageHide();
            }
        }
        if (isShown() && !hidden){
            trackPageShow();
        }
    }

    @Override
    public boolean isShown() {
        return isAdded() && !isHidden();
    }

    @Override
    public int getPageId() {
        // Read from @EventId on the runtime class: a subclass annotated with eventCode 12 yields
        // 12, an unannotated one 0.
        EventId eventIdAnnotation = getClass().getAnnotation(EventId.class);
        return eventIdAnnotation != null ? eventIdAnnotation.eventCode() : 0;
    }

    public void onPreActivityCreated() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    protected void registerEventBus() {
        // The isRegistered check makes repeat calls harmless; register throws when the class has
        // no @Subscribe methods, which is logged instead of crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (Exception ex) {
                XlogManager.INSTANCE.logInfo("BaseFragment", ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    @Nullable
    @Override
    public Context getContext() {
        return attachedContext;
    }

    @Override
    public BaseWebView getWebView() {
        // Null by default, so show and hide send no script unless a subclass returns its web view.
        return null;
    }

    @Override
    public void onJsMessage(String message) {
    }

    public void onStatusChanged(int status) {
    }

    public void onTextReceived(String newText) {
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onPageLoaded() {
    }

    @Nullable
    @Override
    public String getPageUrl() {
        return null;
    }
}
