/*
 * Opens the in-app message activity, passing the message's content, URL and type as intent extras.
 * When PIOApplication reports the app as closed, it first starts the app's launch activity and
 * runs a background task that waits until the app reports open. That task then starts the message
 * activity from its cancel callback. In any other state the message activity starts right away.
 */
package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evdenor.manager.iam.IamMessage;
import com.evdenor.manager.iam.IamType;
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;

import java.net.URL;

/**
 * Launches the in-app message container, opening the app first when it is closed.
 */
class MessageViewLauncher {

    /**
     * Used for the package lookup and for every startActivity call, including the one made by the
     * waiting task.
     */
    private Context context;

    public MessageViewLauncher(Context context) {
        Logger2.verbose("PIOCP init");
        this.context = context;
    }

    /**
     * Show associated Content.
     *
     * @param message {@link IamMessage}
     */
    protected void showMessage(IamMessage message) {
        showMessageView(message.getContent(), message.getUrl(), message.getType());
    }

    /**
     * This method helps to display In-App messages.
     *
     * @param content get {@link String}
     * @param url     get {@link URL}
     * @param type    get {@link IamType}
     */
    protected void showMessageView(String content, URL url, IamType type) {
        Logger2.verbose("PIOCP showMessageView: " + content + ", " + url + ", " + type);
        PIOApplication piOApplication = PIOApplication.getInstance();
        // Without the application instance the app state cannot be read, so nothing is shown.
        if (piOApplication == null) {
            Logger2.error("PIOCP sMV Unable to display IAM");
            Logger2.error("PIOCP sMV Have you declared `com.evdenor.manager.PIOApplication` in the Manifest?");
            return;
        }
        PIOApplication.ActivityState state = piOApplication.getOverallState();
        Logger2.verbose("PIOCP App Status: " + state);
        if (state.equals(PIOApplication.ActivityState.CLOSED)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // If the package has no launch intent, nothing is shown.
            if (intent != null) {
                // NEW_TASK is required when an activity is started from a context that is not
                // itself an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
                // The waiting task starts only after the launch request, so it can watch the app
                // come to the open state.
                new AppOpenWaiterTask(content, url, type).execute();
            }
        } else {
            Intent intent = new Intent(context, EvdeNorMessageViewActivity.class);
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the message screen out of the back stack
            // and the recent tasks list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("content", content);
            intent.putExtra("url", url != null ? url.toString() : null);
            // type must not be null, since toString is called on it.
            intent.putExtra("type", type.toString());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger2.error(e.getMessage());
                Logger2.error("Have you declared `com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity` Activity in the Manifest?");
            }
        }
    }

    /**
     * Waits until the app is open, then shows the message container from {@link #onCancelled()}.
     */
    private class AppOpenWaiterTask extends AsyncTask<Void, Void, Void> {

        private String content;
        private URL url;
        private IamType type;

        AppOpenWaiterTask(String content, URL url, IamType type) {
            this.content = content;
            this.url = url;
            this.type = type;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The loop ends only through cancel, either when the application instance is gone or
            // after the app reports open.
            while (!isCancelled()) {
                PIOApplication piOApplication = PIOApplication.getInstance();
                if (piOApplication == null) {
                    // Cancelling here also leads to onCancelled, so the message activity is still
                    // started when the instance is missing.
                    cancel(true);
                    return null;
                }
                if (piOApplication.getOverallState().equals(PIOApplication.ActivityState.OPEN)) {
                    try {
                        synchronized (this) {
                            // Holds the message back for about 3000 ms after the app reports open.
                            this.wait(3000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Because the task is cancelled, AsyncTask calls onCancelled on the main
                    // thread instead of onPostExecute.
                    cancel(true);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Do nothing
        }

        @Override
        protected void onCancelled() {
            Logger2.verbose("PIOActDT launching IAM container...");
            // Builds the same intent as the open-app branch of showMessageView, from the values
            // captured in the constructor.
            Intent intent = new Intent(context, EvdeNorMessageViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("content", content);
            intent.putExtra("url", url != null ? url.toString() : null);
            intent.putExtra("type", type.toString());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger2.error(e.getMessage());
                Logger2.error("Have you declared `com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity` Activity in the Manifest?");
            }

        }
    }
}
