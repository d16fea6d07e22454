package club.daltelio.ui.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * The page's side of a bridge web view under Robolectric, which runs no page: the engine's page events
 * (started, progress, finished) and what the bridge script (android_webviewjavascriptbridge.js) does when
 * the page calls a native handler: it queues the message, signals "yy://__QUEUE_MESSAGE__/", and returns the
 * queue on "yy://return/_fetchQueue/". The native answer reaches the page as the
 * "_handleMessageFromNative" script the bridge loads.
 */
public final class WebPage {

    private final WebView view;
    /**
     * Counts calls so each callbackId is distinct even when two calls read the same nanoTime.
     */
    private int calls;
    private String lastCallbackId;

    public WebPage(WebView view) {
        this.view = view;
    }

    public WebViewClient client() {
        return shadowOf(view).getWebViewClient();
    }

    /** The engine loads {@code url}: page started, progress 100, page finished. */
    public WebPage load(String url) {
        client().onPageStarted(view, url, null);
        // Only a page with a chrome client gets the progress event; without one it goes from
        // started straight to finished.
        if (shadowOf(view).getWebChromeClient() != null) {
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        }
        client().onPageFinished(view, url);
        idle();
        return this;
    }

    /** The user follows a link on the page; true when the app took it instead of the web view. */
    public boolean follow(String url) {
        boolean taken = client().shouldOverrideUrlLoading(view, url);
        idle();
        return taken;
    }

    /** The page calls {@code handler} with {@code data} (null for none); returns the answer if one came. */
    public String call(String handler, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handler);
        if (data != null) {
            message.addProperty("data", data);
        }
        // E.g. the third call on this WebPage gets "cb_3_" followed by the current nanoTime.
        lastCallbackId = "cb_" + (++calls) + "_" + System.nanoTime();
        message.addProperty("callbackId", lastCallbackId);
        send(message);
        // Handlers that answer on the main looper have answered by now; others return null here
        // and need answer or await later.
        return answer();
    }

    /** The answer to the last call, if it has reached the page by now. */
    public String answer() {
        JsonObject message = lastMessage();
        // Only a message whose responseId equals the latest callbackId counts; a call from the app
        // to the page, or any later script, gives null. A response with no responseData gives the
        // empty string.
        if (message == null || !message.has("responseId") || !lastCallbackId.equals(message.get("responseId").getAsString())) {
            return null;
        }
        return message.has("responseData") ? message.get("responseData").getAsString() : "";
    }

    /** Waits (up to 5 s) for the answer to the last call when the app answers from background work. */
    public String await() {
        String answer = answer();
        // Up to 250 rounds of a 20 ms sleep plus 20 ms of looper time, giving background threads
        // about 5 s of wall time to post their answer.
        for (int i = 0; i < 250 && answer == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            answer = answer();
        }
        return answer;
    }

    /** The last message the bridge handed to the page script, if the last thing loaded was one. */
    private JsonObject lastMessage() {
        String url = shadowOf(view).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // Cuts off the prefix and the trailing "');", then undoes the escaping of quotes and
        // backslashes before parsing. Only the last loaded URL is seen, so any later load hides
        // earlier messages.
        return new JsonParser().parse(url.substring(prefix.length(), url.length() - "');".length())
                .replace("\\'", "'").replace("\\\\", "\\")).getAsJsonObject();
    }

    /** The last call of a page handler by the app: handlerName, data and callbackId. */
    public JsonObject appCall() {
        // The same last message that answer reads; it has handlerName, data and callbackId when
        // the app called the page rather than answered it.
        return lastMessage();
    }

    /** The page answers the app's call {@code callbackId} with {@code data}. */
    public void respond(String callbackId, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("responseId", callbackId);
        message.addProperty("responseData", data);
        send(message);
    }

    /** The page queues {@code message} and the bridge fetches it, as the page script does. */
    private void send(JsonObject message) {
        try {
            // The first URL tells the app a message is queued; the second delivers the queue, in
            // the same order the script uses.
            client().shouldOverrideUrlLoading(view, "yy://__QUEUE_MESSAGE__/");
            // The queue is a one-element JSON array, URL-encoded with spaces written as %20 rather
            // than the + that URLEncoder produces.
            client().shouldOverrideUrlLoading(view, "yy://return/_fetchQueue/"
                    + URLEncoder.encode("[" + message + "]", "UTF-8").replace("+", "%20"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** The page calls {@code handler}; its answer as JSON. */
    public JsonObject json(String handler, String data) {
        return parse(call(handler, data));
    }

    public static JsonObject parse(String answer) {
        // A null answer stays null, so json on an unanswered call returns null instead of
        // throwing.
        return answer == null ? null : new JsonParser().parse(answer).getAsJsonObject();
    }

    /** The last script the app ran in the page. */
    public String lastScript() {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /** The last activity of {@code type} that was started since the last look (all started ones are looked at). */
    public static Intent started(Class<?> type) {
        Intent found = null;
        // Keeps the first intent whose component matches type but drains the whole queue, so no
        // earlier start is left to read afterwards; intents without a component are skipped.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (found == null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    public static void idle() {
        // Runs only what is due now on the main looper without moving its clock, so delayed tasks
        // such as goBack's timeout stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
