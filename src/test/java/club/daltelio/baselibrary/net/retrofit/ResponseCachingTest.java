/*
 * Drives CacheRequest against the test backend's switch endpoint in each CacheMode. It checks
 * which replies come out, in what order, and whether they came from the cache. Most tests store
 * the backend's appInstall flag with an ONLY_REMOTE load, then flip the flag or take the server
 * down, so a cached answer and a fresh one can be told apart. Replies are collected by load, which
 * keys the cache by the running test's name so entries never carry over between tests. The last
 * test works on RxCache directly to show how an entry's age is judged from its file's modification
 * time.
 */
package club.daltelio.baselibrary.net.retrofit;

import static club.daltelio.baselibrary.net.retrofit.RetrofitClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BaseArea;
import club.daltelio.baselibrary.install.AppInstallUploader.InstallApi;
import club.daltelio.baselibrary.install.model.Switch;
import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.cache.CacheDirectory;
import club.daltelio.baselibrary.net.retrofit.cache.RxCache;
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode;
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply;
import club.daltelio.host.Backend;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ResponseCachingTest {

    /**
     * Captured through an anonymous TypeToken subclass so the full generic type
     * BaseResponse<Switch>, not just the raw class, is handed to each CacheRequest.
     */
    private static final Type TYPE = new TypeToken<BaseResponse<Switch>>() {}.getType();

    /**
     * Supplies the running method's name, which load uses as the cache key.
     */
    @Rule
    public final TestName test = new TestName();
    private BaseArea area;
    private InstallApi api;

    @Before
    public void setUp() {
        area = Backend.start().area(BaseArea.class);
        // the client keeps the io scheduler it was built with; the cache work after it runs in line
        api = RetrofitManager.INSTANCE.getService(InstallApi.class);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Clearing the handler restores the default io scheduler, so other test classes do not
        // inherit in-line io work.
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    @Test
    public void onlyRemoteStoresTheAnswerThatOnlyCacheGivesBack() throws Exception {
        // The stored answer is true; after the flip the server answers false, so a true reply can
        // only come from the cache.
        area.setAppInstall(true);
        List<Reply<BaseResponse<Switch>>> remote = load(CacheMode.ONLY_REMOTE);
        area.setAppInstall(false);
        List<Reply<BaseResponse<Switch>>> cached = load(CacheMode.ONLY_CACHE);

        assertFalse(remote.get(0).isFromCache());
        assertEquals(1, cached.size());
        assertTrue(cached.get(0).isFromCache());
        // Both the Reply and the BaseResponse inside it carry the from-cache mark.
        assertTrue(cached.get(0).getData().isFromCache());
        assertTrue(cached.get(0).getData().body.appInstall);
    }

    @Test
    public void noCacheAnswersFromTheServerAndStoresNothing() throws Exception {
        area.setAppInstall(true);

        assertTrue(load(CacheMode.NO_CACHE).get(0).getData().body.appInstall);
        // Nothing was written under this test's key, so an ONLY_CACHE load completes without
        // emitting anything.
        assertTrue(load(CacheMode.ONLY_CACHE).isEmpty());
    }

    @Test
    public void firstCacheAnswersFromTheCacheAndFirstRemoteFromTheServer() throws Exception {
        area.setAppInstall(true);
        load(CacheMode.ONLY_REMOTE);
        area.setAppInstall(false);

        // The cache holds true and the server now says false: FIRST_CACHE yields only the stored
        // true, and FIRST_REMOTE only the server's false.
        List<Reply<BaseResponse<Switch>>> firstCache = load(CacheMode.FIRST_CACHE);
        List<Reply<BaseResponse<Switch>>> firstRemote = load(CacheMode.FIRST_REMOTE);

        assertEquals(1, firstCache.size());
        assertTrue(firstCache.get(0).getData().body.appInstall);
        assertEquals(1, firstRemote.size());
        assertFalse(firstRemote.get(0).getData().body.appInstall);
    }

    @Test
    public void firstRemoteFallsBackToTheCacheWhenTheServerFails() throws Exception {
        area.setAppInstall(true);
        load(CacheMode.ONLY_REMOTE);
        // The server now fails every call, so FIRST_REMOTE's one reply has to be the stored true
        // from the cache.
        area.setDown(true);

        List<Reply<BaseResponse<Switch>>> replies = load(CacheMode.FIRST_REMOTE);

        assertEquals(1, replies.size());
        assertTrue(replies.get(0).isFromCache());
        assertTrue(replies.get(0).getData().body.appInstall);
    }

    @Test
    public void cacheThenRemoteGivesBothAndTheDistinctModeDropsAnUnchangedAnswer() throws Exception {
        area.setAppInstall(true);
        load(CacheMode.ONLY_REMOTE);
        area.setAppInstall(false);

        // CACHE_THEN_REMOTE emits the cached true, then the server's false, and its remote answer
        // replaces the entry. The DISTINCT load then finds false in the cache and false from the
        // server, so only the cached reply is kept.
        List<Reply<BaseResponse<Switch>>> both = load(CacheMode.CACHE_THEN_REMOTE);
        List<Reply<BaseResponse<Switch>>> distinct = load(CacheMode.CACHE_THEN_REMOTE_DISTINCT);

        assertEquals(2, both.size());
        assertTrue(both.get(0).isFromCache() && both.get(0).getData().body.appInstall);
        assertFalse(both.get(1).isFromCache() || both.get(1).getData().body.appInstall);
        assertEquals(1, distinct.size());
        assertTrue(distinct.get(0).isFromCache());
        assertFalse(distinct.get(0).getData().body.appInstall);
    }

    @Test
    public void anEntryOlderThanItsMaxAgeIsDropped() {
        // One-minute max age, set on a separately built cache rather than through CacheRequest.
        RxCache cache = new RxCache.Builder().setMaxAge(1).setTimeUnit(TimeUnit.MINUTES).build();
        Switch value = new Switch();
        value.appInstall = true;

        assertTrue(cache.put("max_age", value).blockingFirst());
        assertTrue(cache.<Switch>load(Switch.class, "max_age", 1, TimeUnit.MINUTES).blockingFirst().appInstall);
        // The file the cache wrote for the key; back-dating it by 61 000 ms puts it one second
        // past the one-minute limit.
        File entry = new File(CacheDirectory.INSTANCE.getDirectory(), "max_age.0");
        assertTrue(entry.setLastModified(System.currentTimeMillis() - 61_000));

        assertTrue(cache.<Switch>load(Switch.class, "max_age", 1, TimeUnit.MINUTES).toList().blockingGet().isEmpty());
        // A load given a max age of -1 also finds nothing once the stale read has happened.
        assertTrue(cache.<Switch>load(Switch.class, "max_age", -1, TimeUnit.MINUTES).toList().blockingGet().isEmpty());
    }

    /**
     * Subscribes a fresh TestObserver to a CacheRequest for mode, waits until it completes or
     * errors, and returns every reply in emission order. An empty list means the request emitted
     * nothing.
     */
    private List<Reply<BaseResponse<Switch>>> load(CacheMode mode) throws InterruptedException {
        TestObserver<Reply<BaseResponse<Switch>>> observer = new CacheRequest.Builder<BaseResponse<Switch>>()
                .setCacheMode(mode)
                .setCacheKey(test.getMethodName())
                .setSource(api.getSwitch())
                .setType(TYPE)
                .build()
                .test();
        // await idles the main looper while polling, so replies delivered there are seen; it fails
        // the test after ten seconds.
        await(observer::isTerminated);
        return observer.values();
    }
}
