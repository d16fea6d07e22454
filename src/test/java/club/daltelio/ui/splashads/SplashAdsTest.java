package club.daltelio.ui.splashads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.Supplier;

import backend.StartArea;
import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.system.Md5Util;
import club.daltelio.system.StoragePaths;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.splashads.model.SplashAdsItemData;
import club.daltelio.ui.splashads.preload.SplashAdsLoader;
import club.daltelio.ui.web.CommonWebPageActivity;

/** Splash ads from gw/cf-notice/startPage/info: the one to show is picked by rotation or weight and preloaded; a tap opens its link. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StartArea backend;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        backend = Backend.start().area(StartArea.class);
        AppPrefs.getInstance().setSelectGender("F");
        CountryHelper.saveCountry(new String[] {"India", "in"});
        CookieHelper.setGender();
        CookieHelper.setCountry();
    }

    @Test
    public void rotationShowsTheNextLiveAdEachTime() {
        backend.adStrategy = "order";
        backend.addAd("F", "in", 3, "", now - 60000, now + 3600000);
        backend.addAd("F", "in", 3, "", now + 60000, now + 3600000);
        backend.addAd("F", "in", 3, "", now - 60000, now - 1000);
        backend.addAd("F", "in", 3, "", now - 60000, now + 3600000);
        new SplashAdsLoader().requestSplashAds();
        SplashAdsItemData first = cachedAd(1);
        assertTrue(first.imageUrl.endsWith("/ads/1.png"));
        show(first);
        assertTrue(cachedAd(4).imageUrl.endsWith("/ads/4.png"));
    }

    @Test
    public void weightPicksOnlyAmongWeightedAds() {
        backend.adStrategy = "weight";
        backend.addAd("F", "in", 3, "", now - 60000, now + 3600000).addProperty("weight", 0);
        backend.addAd("F", "in", 3, "", now - 60000, now + 3600000);
        new SplashAdsLoader().requestSplashAds();
        assertTrue(cachedAd(2).imageUrl.endsWith("/ads/2.png"));
        assertTrue(!image(1).exists());
    }

    @Test
    public void aTapOpensTheAdsLinkInsteadOfMain() {
        backend.addAd("F", "in", 3, "https://promo.example.org/ad", now - 60000, now + 3600000);
        new SplashAdsLoader().requestSplashAds();
        SplashAdsActivity screen = show(cachedAd(1));
        screen.findViewById(R.id.splash_ads_image).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://promo.example.org/ad", web.getStringExtra("url"));
        assertTrue(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent after = shadowOf(app).getNextStartedActivity();
        assertTrue(after == null || !MainActivity.class.getName().equals(after.getComponent().getClassName()));
    }

    private SplashAdsActivity show(SplashAdsItemData ad) {
        SplashAdsActivity screen = Robolectric.buildActivity(SplashAdsActivity.class, new Intent(app, SplashAdsActivity.class).putExtra("data", ad)).setup().get();
        assertNotEquals(null, ad);
        return screen;
    }

    /** The ad the next start would show, once the image of the n-th ad is on disk. */
    private SplashAdsItemData cachedAd(int n) {
        await(() -> image(n).exists() ? true : null);
        return SplashAdsLoader.Companion.getCurrentAd(app);
    }

    private File image(int n) {
        return new File(StoragePaths.getAdsDirectory(app) + Md5Util.md5String(Backend.url() + "ads/" + n + ".png"));
    }

    private static <T> T await(Supplier<T> value) {
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; ) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("timed out");
    }
}
