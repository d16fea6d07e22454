/*
 * Exercises ResponseObserver and LoadingResponseObserver on real calls to the test backend: which
 * hook fires, on what thread, and with what message. Recorder subclasses ResponseObserver and
 * stores what each hook received, and its onFinish sets the flag every test waits on through
 * await. The outcomes come from three sources: a successful answer, a server refusal with code
 * 403, and a connection to a port with nothing listening. The last test wraps a proxy TracedPage
 * to record the page calls a loading observer makes, and their order.
 */
package club.daltelio.baselibrary.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BaseArea;
import club.daltelio.baselibrary.install.AppInstallUploader.InstallApi;
import club.daltelio.baselibrary.install.model.Switch;
import club.daltelio.baselibrary.net.retrofit.RetrofitManager;
import club.daltelio.baselibrary.statistic.model.EmptyResponse;
import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.host.Backend;

@RunWith(RobolectricTestRunner.class)
public class ResponseObserverTest {

    private BaseArea area;
    private InstallApi api;

    @Before
    public void setUp() {
        area = Backend.start().area(BaseArea.class);
        api = RetrofitManager.INSTANCE.getService(InstallApi.class);
    }

    @Test
    public void theAnswerIsHandedOverOnTheMainThread() throws Exception {
        area.setAppInstall(true);
        Recorder<Switch> observer = new Recorder<>();

        // onSuccess records whether it ran on the main looper's thread; await idles that looper so
        // work posted there gets to run.
        api.getSwitch().subscribe(observer);
        await(() -> observer.finished);

        assertTrue(observer.body.appInstall);
        assertTrue(observer.onMainThread);
    }

    @Test
    public void aRefusedRequestShowsTheServersCodeAndMessage() throws Exception {
        Recorder<EmptyResponse> observer = new Recorder<>();

        // The backend answers this upload with 403 and the switched-off message.
        // Recorder.onFailure keeps the code, and its call to super turns the message into
        // showError.
        api.uploadApps(Collections.singletonMap("packages", Collections.singletonList("club.daltelio")))
                .subscribe(observer);
        await(() -> observer.finished);

        assertEquals(Integer.valueOf(403), observer.failureCode);
        assertEquals("app install report is switched off", observer.error);
    }

    @Test
    public void aRefusedConnectionReachesTheConnectionHookAndShowsItsMessage() throws Exception {
        int port;
        // Binding port 0 picks a free local port. Closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        Recorder<Switch> observer = new Recorder<>();

        // createRetrofit builds a client just for that address.
        RetrofitManager.INSTANCE.createRetrofit("http://127.0.0.1:" + port + "/").create(InstallApi.class)
                .getSwitch().subscribe(observer);
        await(() -> observer.finished);

        assertNotNull(observer.connectionError);
        // The message shown by the observer is the exception's own message.
        assertEquals(observer.connectionError.getMessage(), observer.error);
    }

    @Test
    public void theLoadingPageIsShownThenToldWhenTheAnswerArrives() throws Exception {
        List<String> calls = new ArrayList<>();
        // The proxy answers isShown with true and records every other page call by name, returning
        // null.
        TracedPage page = (TracedPage) Proxy.newProxyInstance(TracedPage.class.getClassLoader(),
                new Class<?>[]{TracedPage.class}, (proxy, method, args) -> {
                    if (method.getName().equals("isShown")) {
                        return true;
                    }
                    calls.add(method.getName());
                    return null;
                });
        LoadingResponseObserver<Switch> observer = new LoadingResponseObserver<Switch>(page) {
            @Override
            public void onSuccess(Switch body) {
                calls.add("onSuccess");
            }

            @Override
            public void showError(String message) {
                calls.add("showError");
            }
        };

        // showLoading is called before subscribing; its effect on the page shows up as the
        // recorded onReload.
        observer.showLoading();
        api.getSwitch().subscribe(observer);
        await(() -> calls.contains("onPageLoaded"));

        // Order matters: the page reload first, then the observer's onSuccess, then onPageLoaded.
        // Afterwards the observer no longer holds the page.
        assertEquals(Arrays.asList("onReload", "onSuccess", "onPageLoaded"), calls);
        assertNull(observer.getBaseView());
    }

    /**
     * Records what each hook received; finished, set by onFinish, is what every test waits on.
     */
    static class Recorder<T> extends ResponseObserver<T> {
        T body;
        Integer failureCode;
        String error;
        ConnectException connectionError;
        boolean finished;
        boolean onMainThread;

        @Override
        public void onSuccess(T body) {
            this.body = body;
            // Compares loopers to tell whether the answer arrived on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(int code, String message, T body) {
            failureCode = code;
            // super is kept so the base failure handling still runs; the refused-request test
            // relies on it to reach showError.
            super.onFailure(code, message, body);
        }

        @Override
        public void showError(String message) {
            error = message;
        }

        @Override
        public void onConnectionError(ConnectException e) {
            connectionError = e;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    /**
     * Same polling as RetrofitClientTest.await: up to ten seconds, idling the main looper between
     * checks so main-thread callbacks run.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
