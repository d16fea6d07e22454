package com.google.android.gms.ads;

import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.aod;
import com.google.android.gms.internal.ads.aoz;
import com.google.android.gms.internal.ads.aq;
import com.google.android.gms.internal.ads.kp;

/**
 * Keeps the video lifecycle callbacks and hands them to the current {@link aod} once one is set.
 */
@aq
public final class case_ {

    /**
     * Listener for video lifecycle events.
     */
    public static class VideoLifecycleCallbacks {
        public void do__5() {
        }

        public void do__6(boolean isMuted) {
        }

        public void for__3() {
        }

        public void if__4() {
        }

        public void int__3() {
        }
    }

    /**
     * One lock guards both fields, so the callbacks and the controller are always seen and updated
     * together.
     */
    private final Object lock = new Object();
    @Nullable
    private VideoLifecycleCallbacks lifecycleCallbacks;
    @Nullable
    private aod internalController;

    /**
     * Returns the {@link aod}.
     */
    public final aod do__5() {
        aod internalVideoController;
        // The lock is held only while reading the field, and the value may be null if no
        // controller is set yet.
        synchronized (lock) {
            internalVideoController = internalController;
        }
        return internalVideoController;
    }

    /**
     * Registers a VideoLifecycleCallbacks object for the internal controller.
     * <p>
     * The callbacks are only stored if the internal controller has not been set yet.
     * </p>
     *
     * @param videoLifecycleCallback the callbacks to register
     */
    public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoLifecycleCallback) {
        // A null argument throws before the lock is taken, so stored callbacks are never cleared
        // to null.
        Preconditions.checkNotNull(videoLifecycleCallback, "VideoLifecycleCallbacks may not be null.");
        synchronized (lock) {
            // The callbacks are stored even when no controller is set, so a later do__7 can pass
            // them on.
            this.lifecycleCallbacks = videoLifecycleCallback;
            if (internalController != null) {
                try {
                    internalController.do__6(new aoz(videoLifecycleCallback));
                } catch (RemoteException e) {
                    // A remote failure is logged and swallowed; the callbacks stay stored.
                    kp.if__5("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    /**
     * Sets the internal controller.
     *
     * @param internalVideoController the internal controller.
     */
    public final void do__7(aod internalVideoController) {
        synchronized (lock) {
            this.internalController = internalVideoController;
            if (lifecycleCallbacks != null) {
                // This call re-enters the same lock, which works because Java monitors are
                // reentrant. A null controller leaves the callbacks stored without forwarding
                // them.
                setVideoLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }
}
