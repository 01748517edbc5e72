/*
 * Tests the layout's ad chain under Robolectric against a local AdService whose config file each
 * test writes, with the http proxy properties sending requests there. Custom banner and
 * interstitial classes record what the core asks of them in the shared events list. Their APPID-1
 * chooses success, failure or silence, which lets tests trace failover, timeouts and the order of
 * clear-cache calls. Helpers build config JSON, wait while idling the main looper, and count
 * received requests by substring. The tests cover banner, interstitial, API and splash flows and
 * how memory, stored and service configs take turns.
 */
package me.garrorio.rainymood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.garrorio.rainymood.adp.RainymoodBannerCustomEventPlatformAdapter;
import me.garrorio.rainymood.adp.RainymoodInterstitialCustomEventPlatformAdapter;
import me.garrorio.rainymood.adp.api.SeenAPIAdapter;
import me.garrorio.rainymood.av.ConfigLoader;
import me.garrorio.rainymood.av.RainymoodWebView;
import me.garrorio.rainymood.controller.AdapterRegistry;
import me.garrorio.rainymood.controller.RainymoodCore;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigData;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigDataList;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.model.obj.Ration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdService;

@RunWith(RobolectricTestRunner.class)
public class RainymoodLayoutTest {
    /**
     * Static and synchronized because the core, not the test, creates the adapters, and their
     * calls need not come on the test thread. start() clears the list for each test.
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    Activity activity;
    Path config;
    AdService service;
    RainymoodLayout layout;

    // An app's custom-event banner; its APPID-1 says what the platform does: ok, fail, or nothing.
    public static class Banner extends RainymoodBannerCustomEventPlatformAdapter {
        public Banner(RainymoodConfigInterface config, Ration ration) {
            super(config, ration);
        }

        @Override
        public void startRequestBannerAd() {
            // Each request is logged before the outcome is chosen, so a silent ration still shows
            // as request:nid.
            events.add("request:" + getRation().nid);
            if (getAPPID_1().equals("ok")) {
                FrameLayout view = new FrameLayout(getRainymoodActivity());
                // The tag nid/APPID-2, such as n3/b, is what shown() reads to tell which ration's
                // view is in the layout.
                view.setTag(getRation().nid + "/" + getAPPID_2());
                addAdView(view);
                notifyAdsmogoAdRequestAdSuccess();
            } else if (getAPPID_1().equals("fail")) {
                notifyAdsmogoAdRequestAdFail();
            }
        }

        @Override
        public void onFinishClearCache() {
            // Logging clears lets tests check that each failed or timed-out ration is cleared
            // before the next is requested.
            events.add("clear:" + getRation().nid);
        }
    }

    // An app's custom-event interstitial that is shown, clicked and closed.
    public static class Interstitial extends RainymoodInterstitialCustomEventPlatformAdapter {
        public Interstitial(RainymoodConfigInterface config, Ration ration) {
            super(config, ration);
        }

        @Override
        public void startRequestInterstitialAd() {
            events.add("request:" + getRation().nid);
            if (getAPPID_1().equals("ok")) {
                // Only success is reported; with any other APPID-1 the request stays open until
                // the core moves on.
                notifyAdsmogoAdRequestAdSuccess();
            }
        }

        @Override
        public void startShowInterstitialAd() {
            events.add("show:" + getRation().nid);
            // Shows, clicks and closes in one go, so one request drives the impression, click and
            // close reporting the test waits for.
            notifyAdsmogoAdShowSuccess();
            notifyAdsmogoAdClicked();
            notifyAdsmogoAdCloseed();
        }

        @Override
        public void onFinishClearCache() {
            events.add("clear:" + getRation().nid);
        }
    }

    @Before
    public void start() throws Exception {
        events.clear();
        // SeenAPIAdapter.last and the in-memory config map are static and outlive a test, so they
        // are reset to keep one test's state out of the next.
        SeenAPIAdapter.last = null;
        RainymoodConfigCenter.ramConfigMap.clear();
        // Maps ration types to the classes above; type 66 maps to SeenAPIAdapter, whose static
        // last the API tests read.
        AdapterRegistry.getInstance().register(45, Banner.class);
        AdapterRegistry.getInstance().register(46, Interstitial.class);
        AdapterRegistry.getInstance().register(66, SeenAPIAdapter.class);
        // A fresh file per test; the service gets this path, so what show() writes here decides
        // what it returns.
        config = Files.createTempDirectory("ads").resolve("config.json");
        service = new AdService(0, config, null);
        // JVM-wide proxy settings send plain http requests, tracking URLs included, to the local
        // service, which is how received() sees them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + service.port());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        service.stop();
    }

    static String config(String timestamp, String... rations) {
        // Example: config("t1", a, b) gives {"extra":{"timestamp":"t1"},"rations":[a,b]}, and no
        // rations give an empty array.
        return "{\"extra\":{\"timestamp\":\"" + timestamp + "\"},\"rations\":[" + String.join(",", rations) + "]}";
    }

    static String ration(String nid, int type, String key) {
        // The key is quoted as a JSON string, so it is text that itself holds JSON. Each ration
        // gets one impression and one click tracking URL ending in its nid.
        return "{\"nid\":\"" + nid + "\",\"name\":\"" + nid + "\",\"type\":" + type + ",\"key\":" + JSONObject.quote(key)
                + ",\"impList\":[\"http://track.garrorio.me/imp/" + nid + "\"],\"clickList\":[\"http://track.garrorio.me/click/" + nid + "\"]}";
    }

    static String banner(String nid, String action) {
        // Example: banner("n3", "ok") is a type-45 ration whose key sets APPID-1 to ok and APPID-2
        // to b.
        return ration(nid, 45, "{\"APPID-1\":\"" + action + "\",\"APPID-2\":\"b\"}");
    }

    void show(int adType, String serviceConfig) throws Exception {
        // Written before the layout is created, so the service already has this config when the
        // layout asks.
        Files.write(config, serviceConfig.getBytes("UTF-8"));
        layout = new RainymoodLayout(activity, "app", adType);
        activity.setContentView(layout);
    }

    Object shown() {
        // null while the layout is empty; otherwise the first child's tag, which Banner sets to
        // nid/APPID-2.
        return layout.getChildCount() == 0 ? null : layout.getChildAt(0).getTag();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms for up to 15 s and fails with timed out. Each round idles the main
        // looper, since posted main-thread work runs in the test only then.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    long received(String part) {
        // Locks the request list while streaming it, as the service may add to it meanwhile.
        synchronized (service.requests) {
            return service.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    void store(int adType, String json) {
        // Stores a config for app, this ad type and country US, the country the expected request
        // URLs in these tests carry.
        ConfigLoader.saveRomConfig(activity, "app", adType + "", "US", json);
    }

    @Test
    public void customBannerFailsOverTimesOutAndIsShownAndClicked() throws Exception {
        // n1 fails at once, n2 never answers and n3 succeeds, so reaching n3 proves both failover
        // and timeout, with each earlier ration cleared before the next request.
        show(1, config("t1", banner("n1", "fail"), banner("n2", "wait"), banner("n3", "ok")));
        await(() -> "n3/b".equals(shown()));
        assertEquals(Arrays.asList("request:n1", "clear:n1", "request:n2", "clear:n2", "request:n3"), events);
        // A touch on the shown banner must give exactly one click report for n3 and one hit on
        // n3's click tracking URL.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> received("/clk.ashx?appid=app&country=US&nid=n3") == 1 && received("/click/n3") == 1);
    }

    @Test
    public void customInterstitialTimesOutThenIsShownCountedAndClosed() throws Exception {
        // n1 stays silent and is cleared after its timeout; n2 succeeds, is shown, and is cleared
        // after its close.
        show(3, config("t1", ration("n1", 46, "{\"APPID-1\":\"wait\"}"), ration("n2", 46, "{\"APPID-1\":\"ok\"}")));
        await(() -> events.contains("clear:n2"));
        assertEquals(Arrays.asList("request:n1", "clear:n1", "request:n2", "show:n2", "clear:n2"), events);
        // Expects exactly one exmet count, impression hit, click report and click tracking hit,
        // all for n2.
        await(() -> received("/exmet.ashx?appid=app&nid=n2") == 1 && received("/imp/n2") == 1
                && received("/clk.ashx?appid=app&country=US&nid=n2") == 1 && received("/click/n2") == 1);
    }

    @Test
    public void apiBannerIsShownAndItsLinkPageReportsTheClickOnce() throws Exception {
        // The key carries the API ad's fields; sid s1 reappears as the sessionid of the event
        // request.
        String ad = "{\"sid\":\"s1\",\"status\":\"0\",\"ad_text\":\"Hi\",\"ad_img\":\"http://127.0.0.1/a.png\",\"link_url\":\"http://ad.garrorio.me/go\"}";
        show(2, config("t1", ration("n1", 66, ad)));
        await(() -> SeenAPIAdapter.last != null && SeenAPIAdapter.last.banner() != null);
        WebView banner = SeenAPIAdapter.last.banner();
        // The banner web view must have script turned off.
        assertFalse(banner.getSettings().getJavaScriptEnabled());
        // The banner's page load is finished by hand; only after that does the test expect it in
        // the layout.
        shadowOf(banner).getWebViewClient().onPageFinished(banner, null);
        await(() -> layout.getChildCount() == 1);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(banner, layout.getChildAt(0));
        // The banner is laid out at 320 × 50 dp, which is 640 × 100 pixels at density 2.0.
        assertEquals((int) (320 * density), layout.getChildAt(0).getLayoutParams().width);
        assertEquals((int) (50 * density), layout.getChildAt(0).getLayoutParams().height);

        // Loading the link is intercepted and instead starts an activity that carries the URL in
        // its link extra.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://ad.garrorio.me/go"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://ad.garrorio.me/go", link.getStringExtra("link"));
        Activity page = Robolectric.buildActivity(RainymoodWebView.class, link).setup().get();
        WebView pageView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // onPageFinished runs twice to check that the click is reported once, not once per load.
        // The sleep after the await gives any extra request time to arrive before the exact counts
        // are checked.
        shadowOf(pageView).getWebViewClient().onPageFinished(pageView, link.getStringExtra("link"));
        shadowOf(pageView).getWebViewClient().onPageFinished(pageView, link.getStringExtra("link"));
        await(() -> received("/Event.mh?type=2&appid=app&sessionid=s1") == 1 && received("/clk.ashx?appid=app&country=US&nid=n1") == 1);
        Thread.sleep(300);
        assertEquals(1, received("/Event.mh"));
        assertEquals(1, received("/clk.ashx"));
    }

    @Test
    public void apiAdapterFailsAtOnceOutsideBannerAdType() throws Exception {
        // With this adType the API ration must fail at once so n2 is shown; last being set proves
        // the API adapter was still created.
        show(1, config("t1", ration("n1", 66, "{\"sid\":\"s1\",\"status\":\"0\"}"), banner("n2", "ok")));
        await(() -> "n2/b".equals(shown()));
        assertNotNull(SeenAPIAdapter.last);
    }

    @Test
    public void splashShowCountsExmetAndThirdPartyImpression() throws Exception {
        show(32, config("t1", banner("n1", "ok")));
        // A splash success must send one exmet request with exactly these parameters and one
        // impression tracking hit.
        await(() -> received("/exmet.ashx?appid=app&nid=n1&appver=332&country=US&type=45&adtype=12") == 1 && received("/imp/n1") == 1);
        assertEquals("n1/b", shown());
    }

    @Test
    public void splashRotatesOnFailureAndAfterTheSplashWait() throws Exception {
        // The same fail, wait, ok chain under the splash core. The silent ration is left after
        // SPLASH_WAIT of 3000 ms, so the 8 s bound allows that one wait with margin.
        show(32, config("t1", banner("n1", "fail"), banner("n2", "wait"), banner("n3", "ok")));
        long start = System.currentTimeMillis();
        await(() -> "n3/b".equals(shown()));
        assertTrue(System.currentTimeMillis() - start < 8000);
        assertEquals(Arrays.asList("request:n1", "clear:n1", "request:n2", "clear:n2", "request:n3"), events);
    }

    @Test
    public void splashStopsPastTheLastRation() throws Exception {
        // No ration succeeds, so the chain ends after n2's wait. The extra sleep and idle would
        // expose any further request or view.
        show(32, config("t1", banner("n1", "fail"), banner("n2", "wait")));
        await(() -> events.contains("clear:n2"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("request:n1", "clear:n1", "request:n2", "clear:n2"), events);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void fastChainAsksTheServiceForTheFullConfigAndKeepsIt() throws Exception {
        // With nothing in memory or stored, the service is asked with timestamp 0. Its answer is
        // stored and also kept in memory under appid, adtype and country joined, here app32US.
        show(32, config("t1", banner("n1", "ok")));
        await(() -> "n1/b".equals(shown()));
        assertEquals(1, received("/config?appid=app&adtype=32&country=US&timestamp=0"));
        assertEquals("t1", ConfigLoader.loadRomConfig(activity, "app", "32", "US").getExtra().timestamp);
        assertEquals("n1", RainymoodConfigCenter.ramConfigMap.get("app32US").getRationList().get(0).nid);
    }

    @Test
    public void fastChainUsesMemoryWithoutAskingTheService() throws Exception {
        // A config already in memory under app32US is used, and the service is never asked.
        RainymoodConfigCenter.ramConfigMap.put("app32US", ConfigLoader.parseConfig(config("t0", banner("ram", "ok"))));
        show(32, config("t1", banner("n1", "ok")));
        await(() -> "ram/b".equals(shown()));
        assertEquals(0, received("/config"));
    }

    @Test
    public void fastChainFallsBackToTheStoredConfigAndRefreshesIt() throws Exception {
        store(32, config("t0", banner("rom", "ok")));
        // The service answers an empty object, so the stored config is shown. After the file
        // changes, the current config must become t1 while the list still holds one entry.
        show(32, "{}");
        await(() -> "rom/b".equals(shown()));
        Files.write(config, config("t1", banner("n1", "ok")).getBytes("UTF-8"));
        RainymoodConfigDataList list = layout.getRainymoodConfigCenter().adsMogoConfigDataList;
        await(() -> list.getCurConfigData().getExtra().timestamp.equals("t1"));
        assertEquals(1, list.size());
    }

    @Test
    public void normalChainUsesTheStoredConfigThenTheServiceReplacesIt() throws Exception {
        // The stored timestamp t0 goes out with the request, and the service's t1 config replaces
        // the stored one and is shown.
        store(1, config("t0", banner("rom", "ok")));
        show(1, config("t1", banner("n1", "ok")));
        await(() -> "n1/b".equals(shown()));
        assertEquals(1, received("/config?appid=app&adtype=1&country=US&timestamp=t0"));
        assertEquals(1, layout.getRainymoodConfigCenter().adsMogoConfigDataList.size());
    }

    @Test
    public void normalChainKeepsTheStoredConfigWhenUnchanged() throws Exception {
        // With the same timestamp as stored, the stored ration rom stays shown rather than the
        // service's n1.
        store(1, config("t1", banner("rom", "ok")));
        show(1, config("t1", banner("n1", "ok")));
        await(() -> "rom/b".equals(shown()));
        assertEquals(1, received("/config?appid=app&adtype=1&country=US&timestamp=t1"));
    }

    @Test
    public void normalChainFallsBackToMemoryWhenTheServiceFails() throws Exception {
        // With the service answering an empty object, the config in memory is used.
        RainymoodConfigCenter.ramConfigMap.put("app1US", ConfigLoader.parseConfig(config("t0", banner("ram", "ok"))));
        show(1, "{}");
        await(() -> "ram/b".equals(shown()));
    }

    @Test
    public void dataListAddsAndUpdatesTheNewest() {
        RainymoodConfigDataList list = new RainymoodConfigDataList();
        // Updating a on an empty list adds it, adding b makes two entries, and updating a again
        // keeps two entries with a as both getConfigData(false) and the current config.
        RainymoodConfigData a = ConfigLoader.parseConfig(config("a")), b = ConfigLoader.parseConfig(config("b"));
        list.updateConfigData(a);
        list.addConfigData(b);
        list.updateConfigData(a);
        assertEquals(2, list.size());
        assertEquals(a, list.getConfigData(false));
        assertEquals(a, list.getCurConfigData());
    }

    @Test
    public void bannerWithoutItsConfigGivesAnEmptyAppIdAndEndsItsRequest() {
        Ration ration = new Ration();
        // A key that is not JSON gives an empty APPID-1 rather than an exception.
        ration.key = "not json";
        Banner banner = new Banner(null, ration);
        assertEquals("", banner.getAPPID_1());
        ration.key = "{\"APPID-1\":\"fail\"}";
        // Even with a core built on a null config interface, handle() runs the request; the fail
        // path adds no view, and the unset nid is logged as request:null.
        banner.setRainymoodCore(new RainymoodCore(null));
        banner.handle();
        assertEquals(Arrays.asList("request:null"), events);
    }
}
