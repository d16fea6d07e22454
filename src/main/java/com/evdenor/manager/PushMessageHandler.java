/*
 * Passes incoming push intents to listeners registered on a single enum instance.
 * handlePushMessage keeps the latest context and intent in fields and calls every listener in
 * turn. The listener list is created lazily on the first registration, so before that, dispatch
 * and the registration check see no listeners.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

enum PushMessageHandler {

    INSTANCE;

    private List<PushMessageListener> mCallbackList;

    private Intent mIntent;
    private Context mContext;

    /**
     * Listeners run on the caller's thread; dispatch iterates over a copy of the
     * registered listeners.
     */
    public void handlePushMessage(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;

        Logger2.verbose("PIOPushH hPM intent hasExtra(EvdeNorConstants.PUSH_KEY_EVENT_ACTION) #2");

        if (null != mCallbackList) {
            Logger2.verbose("PIOPushH hPM mCallbackList != null");
            // Iterating over a copy lets a listener register or unregister during dispatch without
            // breaking the loop.
            for (PushMessageListener listener : new ArrayList<PushMessageListener>(mCallbackList)) {
                listener.onPushMessage(mContext, mIntent);
            }
        }
    }

    public void registerPushMessageListener(PushMessageListener listener) {
        Logger2.verbose("PIOPushH registerPushMessageListener");

        if (null == mCallbackList) {
            mCallbackList = new ArrayList<PushMessageListener>();
        }

        // There is no duplicate check, so a listener added twice is called twice per push. Each
        // remove call takes out only one of the entries.
        mCallbackList.add(listener);
    }

    public void unregisterPushMessageListener(PushMessageListener listener) {
        if (null != mCallbackList) {
            mCallbackList.remove(listener);
        }
    }

    public boolean isRegisteredListeners() {
        return (null != mCallbackList && !mCallbackList.isEmpty());
    }

    public interface PushMessageListener {
        void onPushMessage(Context context, Intent intent);
    }
}
