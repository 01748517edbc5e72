/*
 * Keeps one config JSON per app id, ad type and country in a private SharedPreferences file, and
 * turns such JSON into RainymoodConfigData. loadRomConfig parses the stored text again on every
 * call. saveRomConfig stores the raw text exactly as the service sent it. Parsing is all or
 * nothing: one malformed ration makes the whole result null.
 */
package me.garrorio.rainymood.av;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigData;
import me.garrorio.rainymood.model.obj.Extra;
import me.garrorio.rainymood.model.obj.Ration;
import me.garrorio.rainymood.util.GetUserInfo;
import me.garrorio.rainymood.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Stores, loads and parses the config JSON.
public final class ConfigLoader {

    private static final String PREFERENCES = "rainymood_config";

    // the stored config, or null
    public static RainymoodConfigData loadRomConfig(Context context, String appid, String adType, String countryCode) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(appid + adType + countryCode, null);
        return json == null ? null : parseConfig(json);
    }

    public static void saveRomConfig(Context context, String appid, String adType, String countryCode, String json) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(appid + adType + countryCode, json).commit();
    }

    public static String loadLocalInfo(Context context) {
        return GetUserInfo.getDeviceID(context);
    }

    // null when the JSON is not a config
    public static RainymoodConfigData parseConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            Extra extra = new Extra();
            // extra.timestamp and rations are required; a missing one throws, and the method
            // returns null.
            extra.timestamp = config.getJSONObject("extra").getString("timestamp");
            JSONArray rations = config.getJSONArray("rations");
            List<Ration> rationList = new ArrayList<Ration>();
            for (int i = 0; i < rations.length(); i++) {
                JSONObject item = rations.getJSONObject(i);
                Ration ration = new Ration();
                ration.nid = item.getString("nid");
                ration.name = item.getString("name");
                ration.type = item.getInt("type");
                ration.key = item.getString("key");
                // impList and clickList are optional: a missing array gives an empty list, never
                // null.
                ration.impList = strings(item.optJSONArray("impList"));
                ration.clickList = strings(item.optJSONArray("clickList"));
                rationList.add(ration);
            }
            return new RainymoodConfigData(extra, rationList);
        } catch (JSONException e) {
            L.e("Rainymood SDK", "ConfigLoader parse error: " + e.getMessage());
            return null;
        }
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        // The null check in the loop condition makes a null array yield an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
