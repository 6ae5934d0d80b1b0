package com.pelvara.app.oa.work;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.app.oa.webactivity.RegisterActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.host.AppTest;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.activity.SplashActivity;
import com.pelvara.lib.account.store.SettingsStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher routes a new user to the welcome pages (log in or register), a
 * signed-in user to the main screen, or first to the splash ad when one is cached (a tap on it
 * opens its page).
 */
public class LandingTest extends AppTest {

    @Test
    public void aNewUserBrowsesTheWelcomePagesAndChoosesToLogIn() {
        host.launch();
        assertTrue(host.current() instanceof OASplashActivity);

        host.scroll("#viewpager", "right");
        assertEquals(1, ((ViewPager) host.find("#viewpager")).getCurrentItem());
        host.tap("登录");

        assertTrue(host.current() instanceof OALoginActivity);
        assertTrue(SettingsStore.getInstance().getUserStatus());
    }

    @Test
    public void registerOpensTheNewOrganisationPageOfTheServer() {
        host.launch();
        host.tap("免费注册");

        assertTrue(host.current() instanceof RegisterActivity);
        WebView page = (WebView) host.find("#webview_container");
        assertEquals(server.url() + "h5/organizations/new.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() {
        host.signIn();
        host.launch();

        assertTrue(host.current() instanceof OAActivity);
    }

    @Test
    public void aCachedSplashAdShowsBeforeTheMainScreen() throws Exception {
        host.signIn();
        cacheAd();

        host.launch();
        assertTrue(host.current() instanceof SplashActivity);

        host.tap("#btn_close");
        assertTrue(host.current() instanceof OAActivity);
    }

    @Test
    public void tappingTheAdOpensItsWholeAddress() throws Exception {
        host.signIn();
        String page = server.url() + "h5/promo.html?from=ad&id=7";
        cacheAd(",\"action\":\"" + page + "\"");

        host.launch();
        host.tap("#img_view");

        assertTrue(host.current() instanceof WebActivity);
        WebView web = (WebView) host.find("#webview_container");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    private void cacheAd() throws Exception {
        cacheAd("");
    }

    /**
     * A splash ad the app fetched earlier: its data saved for the user, its image in the disk cache;
     * {@code more} adds fields to its item.
     */
    private void cacheAd(String more) throws Exception {
        String image = server.url() + "splash/1.png";
        SettingsStore.getInstance().setSplashData("{\"items\":[{\"url\":\"" + image + "\"" + more + "}]}");
        Fresco.getImagePipelineFactory().getMainFileCache()
                .insert(new SimpleCacheKey(image), WriterCallbacks.from(new byte[]{1, 2, 3}));
    }
}
