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
            String url = String.format(new StringBuilder("http://imp.").append(RainymoodRequestDomain.getSecondDomain()).append((String) RainymoodRequestDomain.getThirdDomains().get(0)).append("/exmet.ashx?appid=%s&nid=%s&appver=%s&country=%s&type=%s&adtype=%s&download=%s&favorite=%s&uuid=%s").toString(), new Object[] { count.getAid(), count.getNid(), Integer.valueOf(332), ClientInfo.getCountry(context), count.getType(), Integer.valueOf(12), Integer.valueOf(0), Integer.valueOf(0), GetUserInfo.getDeviceID(context) });
            int rsp = new RainymoodNetWorkHelper().getStatusCodeByGetType(url);
            L.i("AdsMOGO SDK", new StringBuilder("RainymoodSplashCount countExmet finish url").append(url).append(", code-->").append(rsp).toString());
        }
        catch (Exception e)
        {
            L.d("AdsMOGO SDK", new StringBuilder("RainymoodSplashCount countExmet e :").append(e.getMessage()).toString());
        }
        sendThirdImp(count);
    }

    public final void countClick(AdsCount count, Context context)
    {
        try
        {
            L.i("AdsMOGO SDK", "RainymoodSplashCount countClick finish start");
            String url = new StringBuilder("http://imp.").append(RainymoodRequestDomain.getSecondDomain()).append(RainymoodRequestDomain.getThirdDomain()).append(RainymoodRequestDomain.urlClick).toString();
            String imei = GetUserInfo.getImei(context);
            String androidid = GetUserInfo.getAndroidId(context);
            String mac = GetUserInfo.getIDByMAC(context).replace(":", "");
            url = String.format(url, new Object[] { count.getAid(), ClientInfo.getCountry(context), count.getNid(), count.getType(), Integer.valueOf(12), "0", TextUtils.isEmpty(count.getActionTag()) ? "0" : count.getActionTag(), "?", GetUserInfo.getDeviceID(context), imei, androidid, mac });
            String str = ClientInfo.getCountry(context) + count.getAid() + count.getNid() + count.getType() + 12 + GetUserInfo.getDeviceID(context);
            str = str.toLowerCase();
            // request signature: hex of the lowercased parameters plus the signing secret
            str = RainymoodUtilTool.convertToHex(new StringBuilder(String.valueOf(str)).append("SIGN_SECRET_PLACEHOLDER").toString());
            HashMap map = new HashMap();
            map.put("c", str);
            int rsp = new RainymoodNetWorkHelper().getStatusCodeByGetType(url, map);
            L.i("AdsMOGO SDK", new StringBuilder("RainymoodSplashCount countClick finish url").append(url).append(", code-->").append(rsp).toString());
        }
        catch (Exception e)
        {
            L.d("AdsMOGO SDK", new StringBuilder("RainymoodSplashCount countClick e :").append(e.getMessage()).toString());
        }
        sendThirdClick(count);
    }

    private static void sendThirdImp(AdsCount adsCount)
    {
        List impList = adsCount.getImpList();
        int rsp;
        if (impList != null)
        {
            L.i("AdsMOGO SDK", new StringBuilder("sendThirdImp imp start size:").append(impList.size()).toString());
            for (int i = 0; i < impList.size(); i++)
            {
                String imp = (String) impList.get(i);
                try
                {
                    rsp = new RainymoodNetWorkHelper().getStatusCodeByGetType(imp);
                    L.i("AdsMOGO SDK", new StringBuilder("sendThirdImp imp url:").append(imp).append(" finish code:").append(rsp).toString());
                }
                catch (Exception e)
                {
                    L.e("AdsMOGO SDK", new StringBuilder("sendThirdImp e:").append(e.getMessage()).toString());
                }
            }
        }
    }

    private static void sendThirdClick(AdsCount adsCount)
    {
        List clickList = adsCount.getClickList();
        int rsp;
        if (clickList != null)
        {
            L.i("AdsMOGO SDK", new StringBuilder("sendThirdClick click start size:").append(clickList.size()).toString());
            for (int i = 0; i < clickList.size(); i++)
            {
                String click = (String) clickList.get(i);
                try
                {
                    rsp = new RainymoodNetWorkHelper().getStatusCodeByGetType(click);
                    L.i("AdsMOGO SDK", new StringBuilder("sendThirdClick click url:").append(click).append(" finish code:").append(rsp).toString());
                }
                catch (Exception e)
                {
                    L.e("AdsMOGO SDK",  new StringBuilder("sendThirdClick e:").append(e.getMessage()).toString());
                }
            }
        }
    }
}
