/*
 * Before each test, starts Backend, opens the cart page in CommonWebPageActivity and wraps its web
 * view in a WebPage that has already run the load events, leaving app, page and web for
 * subclasses.
 */
package club.daltelio.ui.web;

import android.app.Application;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import club.daltelio.host.Backend;

/** The bridge tests' page: the cart page opened in the web container against the backend stand-in. */
public abstract class WebBridgePage {

    protected Application app;
    protected CommonWebPageActivity page;
    protected WebPage web;

    @Before
    public void openPage() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        page = CommonWebPageTest.open(CommonWebPageTest.CART);
        web = new WebPage(page.getWebView()).load(CommonWebPageTest.CART);
    }
}
