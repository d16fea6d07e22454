/*
 * Runs as JobIntentService work, off the main thread. Each check that fails logs with the event
 * type and returns, so a bad intent shows nothing. The checks run in order: a uri extra is
 * present, the uri is a show-IAM uri for this context, and its html parameter is non-empty. Only
 * then is the type read and the message launched.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.evdenor.manager.iam.IamMessage;
import com.evdenor.manager.iam.IamType;

/**
 * Opens the action URI of an event action ("evdenor_uri"): a show-IAM URI,
 * pio-&lt;app id&gt;://show_iam?type=&lt;alert|fullscreen|banner&gt;&amp;html=&lt;content&gt;, shows its HTML
 * content as an in-app message of that type (full screen when no type is given).
 */
public class EvdeNorUrlHandlerService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PushUtils.dumpIntent(intent);
        Context context = getApplicationContext();
        String uriString = intent.getStringExtra("evdenor_uri");
        String eventType = intent.getStringExtra("evdenor_event_type");
        if (TextUtils.isEmpty(uriString)) {
            Logger2.warn("PIOUHS oHW no uri for event " + eventType);
            return;
        }

        Uri uri = Uri.parse(uriString);
        if (!PushUtils.isShowIamUri(context, uri)) {
            Logger2.warn("PIOUHS oHW not a show-IAM uri: " + uriString);
            return;
        }

        String content = PushUtils.getUriQueryParam(uri, "html", context);
        if (TextUtils.isEmpty(content)) {
            Logger2.warn("PIOUHS oHW no content for event " + eventType);
            return;
        }
        String typeString = PushUtils.getUriQueryParam(uri, "type", context);
        // A missing type, or one that parseIamType returns null for, falls back to FULLSCREEN.
        IamType type = TextUtils.isEmpty(typeString) ? null : PushUtils.parseIamType(typeString);
        if (type == null) {
            type = IamType.FULLSCREEN;
        }

        Logger2.debug("PIOUHS oHW showing " + type + " message for event " + eventType);
        // A new launcher is made for each message, built on the application context taken above.
        new MessageViewLauncher(context).showMessage(new IamMessage(content, null, type));
    }
}
