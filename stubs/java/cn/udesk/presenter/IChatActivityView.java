// Stand-in for the Udesk chat SDK, written from the project's callers.
package cn.udesk.presenter;

import android.content.Context;

/**
 * The chat screen as its presenter sees it.
 */
public interface IChatActivityView {
    Context getContext();

    /** Shows a message the user sent. */
    void addMessage(Object message);
}
