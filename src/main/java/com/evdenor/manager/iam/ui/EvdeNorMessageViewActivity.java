/*
 * Builds its view in code: a FrameLayout root holds one WebView whose size and gravity come from
 * the message type, and a click listener on the root finishes the activity. Content is loaded
 * last, after the content view is set. Every link navigation in the page is intercepted, handed to
 * the resolver, and ends the activity, so the web view never navigates away from the message.
 */
package com.evdenor.manager.iam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evdenor.manager.DeeplinkResolver;
import com.evdenor.manager.PushUtils;
import com.evdenor.manager.iam.IamType;

/**
 * Shows an in-app message: the HTML "content" extra (or, without content, the page at "url") in a
 * web view laid out by the "type" extra: the whole screen (FULLSCREEN), a box in the middle (ALERT)
 * or a strip at the top (BANNER); a tap beside the box closes it. A link tapped in the message is
 * resolved and opened by the {@link DeeplinkResolver}, and the message closes.
 */
public class EvdeNorMessageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String content = getIntent().getStringExtra("content");
        String url = getIntent().getStringExtra("url");
        String typeName = getIntent().getStringExtra("type");
        // A missing type, or one that parseIamType returns null for, falls back to FULLSCREEN
        // below.
        IamType type = TextUtils.isEmpty(typeName) ? null : PushUtils.parseIamType(typeName);
        if (type == null) {
            type = IamType.FULLSCREEN;
        }

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                DeeplinkResolver.INSTANCE.fetchDeeplinkUrlForWebUrl(link);
                finish();
                // Returning true stops the WebView from loading the link itself.
                return true;
            }
        });

        FrameLayout root = new FrameLayout(this);
        FrameLayout.LayoutParams params;
        switch (type) {
            case ALERT:
                // ALERT and BANNER leave part of the root uncovered, and only that uncovered area
                // can receive the root's tap-to-close.
                params = new FrameLayout.LayoutParams(PushUtils.dpToPx(this, 300), PushUtils.dpToPx(this, 400), Gravity.CENTER);
                break;
            case BANNER:
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PushUtils.dpToPx(this, 100), Gravity.TOP);
                break;
            default:
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
        }
        root.addView(webView, params);
        // Taps inside the web view are handled by it; for FULLSCREEN the web view covers the whole
        // root, so the root listener gets no tap.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);

        if (!TextUtils.isEmpty(content)) {
            // The url serves as the base URL, so relative links and resources in the content
            // resolve against it; it may be null here.
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(url)) {
            // With neither content nor url, the web view stays empty.
            webView.loadUrl(url);
        }
    }
}
