/*
 * Banner adapter that builds its ad from the ration key rather than a third-party SDK. handle
 * resolves the config, activity, scheduler and config centre, rejects ad types other than 2,
 * starts a timer and works out the banner size. It then schedules a ResultPostTask, which parses
 * the key into adData and posts the next step to the main thread. Results go through sendResult,
 * which gives at most one callback per listener. Clicks are reported once per adapter: reportClick
 * counts the click in the core and queues an event on the static scheduler.
 */
package me.garrorio.rainymood.adp.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.garrorio.rainymood.adp.RainymoodAdapter;
import me.garrorio.rainymood.av.RainymoodWebView;
import me.garrorio.rainymood.controller.AdapterRegistry;
import me.garrorio.rainymood.controller.RainymoodCore;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.model.obj.APIAd;
import me.garrorio.rainymood.model.obj.Ration;
import me.garrorio.rainymood.util.L;
import me.garrorio.rainymood.util.RainymoodScreenCalc;
import me.garrorio.rainymood.util.TaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAdapter extends RainymoodAdapter {
    static String adUrlTemplate = "https://api.adsmogo.net/ad.mh?appid="
            + "%s&width=%s&height=%s" + "&imei=%s&mac=%s&v=%s&imsi=%s"
            + "&net=%s&mno=%s&manu=%s&device=%s&os=%s&screen_w=%s&screen_h=%s"
            + "&la=%s&ua=%s&cell=%s&lac=%s&sd=%s&desity=%s" + "&pkg=%s&pn=%s&androidid=%s";

    static String eventUrlTemplate = "http://api.adsmogo.net/Event.mh"
            + "?type=%s&appid=%s&sessionid=%s";
    private double density;
    private double bannerHeightPx;// banner 高度
    private double bannerWidthPx;// banner 宽度
    WebView webView;
    // the activity's decor view; its handler posts the result to the main thread
    ViewGroup adView;
    // 声明ADSMOGOCONGIF管理器
    RainymoodConfigCenter configCenter;
    // Declare a activity reference
    Activity activity;
    //声明ADSMOGOCONGIFINTERFACE
    RainymoodConfigInterface configInterface;
    String sdkVersion = "1.0.1";

    String sessionId;
    // 声明数据解析
    APIAd adData;
    // only used to read the default user agent
    private static WebView userAgentWebView;
    static String userAgent = "";
    /**
     * Set by the first reportClick and never cleared, so each adapter instance reports at most one
     * click.
     */
    private boolean clickReported = false;
    /**
     * One shared thread for all instances, used for click event reports.
     */
    public static final ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1);

    public APIAdapter(RainymoodConfigInterface configInterface, Ration ration) {
        super(configInterface, ration);
    }


    @Override
    public void handle() {
        // These early returns happen before any timer is started, and they report nothing to the
        // listener.
        configInterface = adsMogoConfigInterfaceReference.get();
        if (configInterface == null) {
            return;
        }
        WeakReference<Activity> weakReferenceActivity = configInterface.getActivityReference();
        if (weakReferenceActivity == null) {
            return;
        }
        activity = weakReferenceActivity.get();
        if (activity == null) {
            return;
        }
        // The decor view is used only for its Handler, which ResultPostTask uses to post to the
        // main thread.
        adView = (ViewGroup) activity.getWindow().getDecorView();
        TaskScheduler scheduler = configInterface.getScheduler();
        if (scheduler == null) {
            return;
        }
        configCenter = configInterface.getRainymoodConfigCenter();
        if (configCenter == null) {
            return;
        }
        // Only ad type 2 is served; any other type fails at once.
        if (configCenter.getAdType() != 2) {
            L.e("AdsMOGO SDK", "nonsupport type");
            sendResult(false, null);
            return;
        }
        // 设置超时时间
        startTimer(TIMEOUT_TIME + 8000);
        // screen field

        density = RainymoodScreenCalc.getDensity(activity);
        // A 320 by 50 banner is converted to screen pixels with the activity's density.
        bannerHeightPx = RainymoodScreenCalc.convertToScreenPixels(50, density);
        bannerWidthPx = RainymoodScreenCalc.convertToScreenPixels(320, density);

        configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();

        //声明WebView
        userAgentWebView = new WebView(activity);
        // A throwaway WebView is created only to read its default user agent string, then
        // released.
        userAgent = activity == null ? "" : userAgentWebView.getSettings().getUserAgentString();
        userAgentWebView = null;

        // The task is queued on the config's TaskScheduler with no delay. If it cannot be queued,
        // no later callback would arrive, so failure is reported here.
        boolean scheduled = scheduler.scheduleDelayed(new ResultPostTask(this,
                        this, getRation()),
                0L, TimeUnit.SECONDS);

        if (!scheduled) {
            sendResult(false, null);
        }

    }

    /**
     * Returns "" when the key is absent or unreadable. getJsonInt likewise returns 0, so
     * {"ad_type":"x"} yields type 0.
     */
    private static String getJsonString(JSONObject jsonObj, String key) {
        String result = "";
        try {
            if (jsonObj.has(key)) {
                result = jsonObj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    static int getJsonInt(JSONObject jsonObj, String key) {
        int result = 0;
        try {
            if (jsonObj.has(key)) {
                result = jsonObj.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 处理事件上报，一次request只允许上报一次
     */
    public final void reportClick() {
        // check if event is reported to AdsMOGO
        // report click to AdsMOGO
        if (clickReported) {
            // The flag is set before counting, so a second call, for example from onPageComplete
            // and from openLink's fallback, does nothing.
            return;
        }
        clickReported = true;
        RainymoodCore core = adsMogoCoreReference.get();
        if (core != null) {
            core.countClick(getRation());
        }
        // Sends event type "2" with sessionId and adData.id on the shared scheduler. adData must
        // already be set by parseAdData.
        scheduler.schedule(new EventReportTask(this, "2", sessionId, adData.id),
                0L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPageComplete() {
        // Finishing the landing page counts as the click.
        reportClick();
    }

    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void finish() {
        L.d("AdsMOGO SDK", "API Finished");
        // Dropping the listener makes any later sendResult a no-op.
        adsMogoCoreListener = null;
    }

    @Override
    public void clearCache() {
        if (webView != null) {
            webView.clearView();
            webView = null;
        }

    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "API time out");
        // Passes the current webView, which is null until loadBanner has run.
        sendResult(false, webView);
    }

    void sendResult(boolean result, ViewGroup adview) {
        // The timer is stopped even when the result is dropped below.
        shoutdownTimer();
        if (activity == null) {
            return;
        }
        // A null listener means a result was already delivered or finish was called.
        if (activity.isFinishing() || adsMogoCoreListener == null) {
            return;
        }
        if (!result) {
            adsMogoCoreListener.requestAdFail(adview);
        } else {
            // The double sizes are truncated by the int casts; for example, 100.5 becomes 100.
            adsMogoCoreListener.requestAdSuccess(adview, 66, (int) bannerWidthPx, (int) bannerHeightPx);
        }
        // Cleared after delivery so each request yields a single callback.
        adsMogoCoreListener = null;
    }

    void parseAdData(String json) {

        // Null or empty text fails at once.
        if (TextUtils.isEmpty(json)) {
            L.w("AdsMOGO SDK", "API request Fail at json is null");
            sendResult(false, null);
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // adData is replaced only after the text parses as JSON, so on a parse error it keeps
            // its previous value. Missing fields become "" or 0 through the helpers.
            adData = new APIAd();
            adData.setId(getJsonString(jsonObject, "sid"));
            adData.setStatus(getJsonString(jsonObject, "status"));
            adData.setText(getJsonString(jsonObject, "ad_text"));
            adData.setImg(getJsonString(jsonObject, "ad_img"));
            adData.setLink_Url(getJsonString(jsonObject, "link_url"));
            adData.setApk(getJsonString(jsonObject, "apk"));
            adData.setType(getJsonInt(jsonObject, "ad_type"));
            adData.setLink_Type(getJsonInt(jsonObject, "link_type"));
        } catch (JSONException e) {
            L.w("AdsMOGO SDK", "API analysis json Fail :" + e);
            sendResult(false, null);
        }
    }

    void loadBanner(String html) {
        // Without an activity no view is built and webView stays unchanged.
        if (activity != null) {
            L.d("AdsMOGO SDK", "Serving API type: banner");
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setWebViewClient(new BannerWebViewClient(this));
        }
    }

    // Opens the link in the SDK's web view; falls back to the system browser.
    void openLink(Context context, String link) {
        // The adapter is registered under its toString key, and the same key is passed in the
        // extras as sendClickSingleton.
        AdapterRegistry.getInstance();
        String key = toString();
        try {
            AdapterRegistry.getAdapters().put(key, this);
            Intent intent = new Intent(context, RainymoodWebView.class);
            Bundle bundle = new Bundle();
            bundle.putString("link", link);
            bundle.putString("sendClickSingleton", key);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            // If the SDK screen cannot be started, the registry entry is removed, the link opens
            // through ACTION_VIEW, and the click is reported immediately. An exception from this
            // second startActivity is not caught.
            AdapterRegistry.getAdapters().remove(key);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
            reportClick();
        }
    }

}
