// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from the project's callers.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A footer shown below the content while load-more runs. */
public interface RefreshFooter {
    /**
     * The library's interface also declares getSpinnerStyle and setPrimaryColors.
     */
    View getView();

    /** Load-more has started; the footer is shown with the given height. */
    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    /** Load-more has finished; returns how long the footer wants to stay (ms). */
    int onFinish(RefreshLayout layout, boolean success);
}
