/*
 * Chooses the one video that the shared PlayerLayoutHolder plays in a list. After a scroll or a
 * scroll-state change, it checks the video the holder holds now: it keeps that video if its
 * position is still on screen and mostly visible, and clears it otherwise. Then, only when the
 * network type is 1, it plays the first video holder in the visible range that is mostly visible.
 * playVisibleVideo is static, so pages such as the note detail screen can call it without a
 * listener. A video counts as mostly visible when at least 40% of its height is on screen.
 */
package club.daltelio.ui.sns.index;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import club.daltelio.FFApplication;
import club.daltelio.baselibrary.net.NetworkHelper;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.player.PlayerLayoutHolder;
import club.daltelio.player.PlayerSurfaceHolder;
import club.daltelio.player.VideoPlayerLayout;
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder;

public class VideoAutoPlayScrollListener extends RecyclerView.OnScrollListener {

    /**
     * 75dp in pixels, worked out once from the application context when the class loads.
     */
    private static final int minVisibleHeight =  ScreenUtils.dp2px(FFApplication.requireInstance(), 75);

    /**
     * Starts one below SCROLL_STATE_IDLE, so it matches neither idle nor dragging; onScrolled does
     * nothing until the first state change arrives.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE - 1;

    /**
     * Main-looper handler, so the delayed checks run on the UI thread, where the views can be
     * read.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // No check runs during settling; the state change when a fling ends triggers one instead.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            playVisibleVideo(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        // The 10 ms delay lets the list finish laying out for the new state before visibility is
        // measured.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVisibleVideo(recyclerView);
            }
        }, 10);
    }

    /**
     * 自动播放可见的视频
     */
    public static void playVisibleVideo(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            return;
        }
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();

        // 检查当前视频是否仍大部分可见，否则停止播放并释放视频资源
        VideoPlayerLayout videoPlayerLayout = PlayerLayoutHolder.INSTANCE.getLayout();
        if (videoPlayerLayout != null) {
            // The layout's tag is read as the item position it was bound to. With items 3 to 6 on
            // screen, a layout tagged 8 is cleared at once without being measured.
            int position = (Integer) videoPlayerLayout.getTag();
            if (position < firstItem || position > lastItem) {
                PlayerLayoutHolder.INSTANCE.clear();
            } else {
                if (isMostlyVisible(PlayerLayoutHolder.INSTANCE.getLayout())) {
                    // The current video is still mostly visible, so it keeps playing and no other
                    // video is picked.
                    return;
                } else {
                    PlayerLayoutHolder.INSTANCE.clear();
                }
            }
        }

        // 网络类型不符合时不自动播放
        if (NetworkHelper.getNetworkType(recyclerView.getContext()) != 1) {
            return;
        }

        // Scans from top to bottom and stops at the first mostly visible video holder, so of two
        // qualifying videos the upper one wins.
        for (int i = firstItem; i <= lastItem; i++) {
            RecyclerView.ViewHolder viewHolderForPosition = recyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolderForPosition instanceof SnsVideoViewHolder) {
                SnsVideoViewHolder videoViewHolder = (SnsVideoViewHolder) viewHolderForPosition;
                videoPlayerLayout = videoViewHolder.getVideoPlayerLayout();
                if (isMostlyVisible(videoPlayerLayout)) {
                    // Restarts playback only when the player's data source is not the same
                    // reference as this layout's URL; otherwise the video already playing is left
                    // alone. Either way the method returns here.
                    if (videoPlayerLayout.getVideoUrl() != PlayerSurfaceHolder.INSTANCE.getDataSource()) {
                        PlayerLayoutHolder.INSTANCE.clear();
                        PlayerLayoutHolder.INSTANCE.setLayout(videoPlayerLayout);
                        PlayerLayoutHolder.INSTANCE.getLayout().play();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Rejects a null layout, a layout whose top is at or below the screen height, and a layout
     * scrolled so far above the window that 75dp plus the overhang reaches its height. For
     * example, with a height of 600px, a 75dp value of 200px and a top of -400, 200 + 400 >= 600
     * gives false. Otherwise the globally visible height divided by the full height must be at
     * least 0.4: 300 visible out of 600 gives 0.5, which is true.
     */
    private static boolean isMostlyVisible(VideoPlayerLayout videoPlayerLayout) {
        if (videoPlayerLayout == null) {
            return false;
        }
        int[] location = new int[2];
        videoPlayerLayout.getLocationInWindow(location);
        int top = location[1];
        if (top > 0 && top >= ScreenUtils.getScreenHeight()) {
            return false;
        } else if (top < 0 && (minVisibleHeight - top) >= videoPlayerLayout.getHeight()) {
            return false;
        } else {
            Rect visibleRect = new Rect();
            videoPlayerLayout.getGlobalVisibleRect(visibleRect);
            float mostlyVisiblePercent = 0.4f;
            return (visibleRect.bottom - visibleRect.top) / (float) videoPlayerLayout.getHeight() >= mostlyVisiblePercent;
        }
    }
}
