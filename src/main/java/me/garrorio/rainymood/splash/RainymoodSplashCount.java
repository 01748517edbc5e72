/*
 * Reports splash-ad events to the ad server and then to any third-party tracking URLs that the
 * AdsCount carries. countExmet sends an impression request and then calls sendThirdImp; countClick
 * builds a signed click request and then calls sendThirdClick. Each server request sits in its own
 * try/catch, so a failure is only logged and never stops the third-party pings that follow. The
 * class keeps no fields, so one instance can serve any number of calls.
 */
package me.garrorio.rainymood.splash;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import me.garrorio.rainymood.controller.ClientInfo;
import me.garrorio.rainymood.controller.RainymoodNetWorkHelper;
import me.garrorio.rainymood.controller.count.AdsCount;
import me.garrorio.rainymood.util.GetUserInfo;
import me.garrorio.rainymood.util.L;
import me.garrorio.rainymood.util.RainymoodRequestDomain;
import me.garrorio.rainymood.util.RainymoodUtilTool;

public final class RainymoodSplashCount
{
    public final void countExmet(AdsCount count, Context context)
    {
        try
        {
            L.i("AdsMOGO SDK", "RainymoodSplashCount countExmet finish start");
            // The nine placeholders are filled in order: aid, nid, 332, country, type, adtype 12,
            // download 0, favorite 0 and device id. The host is "imp." plus the second domain plus
            // the first entry of the third-domain list.
            String url = String.format("http://imp." + RainymoodRequestDomain.getSecondDomain() + RainymoodRequestDomain.getThirdDomains().get(0) + "/exmet.ashx?appid=%s&nid=%s&appver=%s&country=%s&type=%s&adtype=%s&download=%s&favorite=%s&uuid=%s", count.getAid(), count.getNid(), 332, ClientInfo.getCountry(context), count.getType(), 12, 0, 0, GetUserInfo.getDeviceID(context));
            // The status code is only logged, and a failing response is not retried.
            int rsp = new RainymoodNetWorkHelper().getStatusCodeByGetType(url);
            L.i("AdsMOGO SDK", "RainymoodSplashCount countExmet finish url" + url + ", code-->" + rsp);
        }
        catch (Exception e)
        {
            L.d("AdsMOGO SDK", "RainymoodSplashCount countExmet e :" + e.getMessage());
        }
        // This sits outside the try, so third-party impressions are still sent when the server
        // request throws.
        sendThirdImp(count);
    }

    public final void countClick(AdsCount count, Context context)
    {
        try
        {
            L.i("AdsMOGO SDK", "RainymoodSplashCount countClick finish start");
            // urlClick is a format template, and the twelve arguments below must match its
            // placeholder order.
            String url = "http://imp." + RainymoodRequestDomain.getSecondDomain() + RainymoodRequestDomain.getThirdDomain() + RainymoodRequestDomain.urlClick;
            String imei = GetUserInfo.getImei(context);
            String androidid = GetUserInfo.getAndroidId(context);
            // Colons are removed, so "aa:bb:cc" becomes "aabbcc" in the URL.
            String mac = GetUserInfo.getIDByMAC(context).replace(":", "");
            // A null or empty action tag is sent as "0".
            url = String.format(url, count.getAid(), ClientInfo.getCountry(context), count.getNid(), count.getType(), 12, "0", TextUtils.isEmpty(count.getActionTag()) ? "0" : count.getActionTag(), "?", GetUserInfo.getDeviceID(context), imei, androidid, mac);
            // Parts are joined without separators, so country "CN", aid "a1", nid "5", type 3 and
            // device "D" give "CNa15312D", which becomes "cna15312d" on the next line.
            String str = ClientInfo.getCountry(context) + count.getAid() + count.getNid() + count.getType() + 12 + GetUserInfo.getDeviceID(context);
            str = str.toLowerCase();
            // request signature: hex of the lowercased parameters plus the signing secret
            str = RainymoodUtilTool.convertToHex(str + "SIGN_SECRET_PLACEHOLDER");
            HashMap<String, String> map = new HashMap<String, String>();
            // The signature travels to the helper in the map under key "c", separate from the
            // formatted URL.
            map.put("c", str);
            int rsp = new RainymoodNetWorkHelper().getStatusCodeByGetType(url, map);
            L.i("AdsMOGO SDK", "RainymoodSplashCount countClick finish url" + url + ", code-->" + rsp);
        }
        catch (Exception e)
        {
            L.d("AdsMOGO SDK", "RainymoodSplashCount countClick e :" + e.getMessage());
        }
        // Third-party click URLs are pinged even if the server click request failed.
        sendThirdClick(count);
    }

    /**
     * Requests each impression URL in list order. A failure on one URL is logged and the loop
     * moves on. A null list sends nothing, and an empty list only logs size 0.
     */
    private static void sendThirdImp(AdsCount adsCount)
    {
        List<String> impList = adsCount.getImpList();
        if (impList != null)
        {
            L.i("AdsMOGO SDK", "sendThirdImp imp start size:" + impList.size());
            for (int i = 0; i < impList.size(); i++)
            {
                String imp = impList.get(i);
                try
                {
                    int rsp = new RainymoodNetWorkHelper().getStatusCodeByGetType(imp);
                    L.i("AdsMOGO SDK", "sendThirdImp imp url:" + imp + " finish code:" + rsp);
                }
                catch (Exception e)
                {
                    L.e("AdsMOGO SDK", "sendThirdImp e:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Mirrors sendThirdImp for click URLs: they go out in order, each failure is logged and
     * skipped, and a null list sends nothing.
     */
    private static void sendThirdClick(AdsCount adsCount)
    {
        List<String> clickList = adsCount.getClickList();
        if (clickList != null)
        {
            L.i("AdsMOGO SDK", "sendThirdClick click start size:" + clickList.size());
            for (int i = 0; i < clickList.size(); i++)
            {
                String click = clickList.get(i);
                try
                {
                    int rsp = new RainymoodNetWorkHelper().getStatusCodeByGetType(click);
                    L.i("AdsMOGO SDK", "sendThirdClick click url:" + click + " finish code:" + rsp);
                }
                catch (Exception e)
                {
                    L.e("AdsMOGO SDK", "sendThirdClick e:" + e.getMessage());
                }
            }
        }
    }
}
