/*
 * Row container that reports an impression for the note set on it each time it is attached. On
 * attach it copies the module id tag found by EventTracker onto itself and schedules a one-second
 * check on the main thread. If a note is set by then, it queues a raw impression event, and if a
 * traced page is also set, it sends a tracked event. Detaching cancels a pending check.
 */
package club.daltelio.ui.sns.index.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import club.daltelio.R;
import club.daltelio.baselibrary.statistic.NativeStatQueue;
import club.daltelio.baselibrary.statistic.user.EventTracker;
import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.ui.sns.index.model.SnsNote;

import java.util.Hashtable;

/**
 * Description: 实现曝光统计
 *
 */
public class SnsLayout extends LinearLayout {

    private static final String TAG = "SnsLayout";

    /**
     * Each layout has its own handler, so clearing all its callbacks on detach removes only this
     * view's pending check.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SnsNote note;
    private TracedPage impressionView;

    public SnsLayout(Context context) {
        super(context);
    }

    public SnsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SnsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTag(R.id.module_id, EventTracker.findTagId(this, R.id.module_id));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The note is read when the timer fires, not at attach, so setNote may be called
                // after attach if it comes within the second.
                if (note == null) {
                    return;
                }

                trackImpression();
                reportImpression();
            }
        }, 1000);
    }

    private void trackImpression() {
        if (null != note) {
            Hashtable<String, Object> event = new Hashtable<>();
            event.put("et", "impression");
            event.put("o", note.getNoteId());
            event.put("ot", "post");
            // The note id fills both the "o" key and the "url" key.
            event.put("url", note.getNoteId());
            NativeStatQueue.INSTANCE.addEvent(event, getContext());
        }
    }

    private void reportImpression() {
        if (note != null && impressionView != null) {
            Hashtable<String, Object> extras = new Hashtable<>();
            extras.put("noteid", note.getNoteId());
            EventTracker.trackEvent(this, 15, impressionView, extras, -1, "impression");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view detached within a second of attaching reports nothing, while a re-attach
        // schedules a new check and can report again.
        handler.removeCallbacksAndMessages(null);
    }

    public void setNote(SnsNote note, TracedPage impressionView) {
        this.note = note;
        this.impressionView = impressionView;
    }

}
