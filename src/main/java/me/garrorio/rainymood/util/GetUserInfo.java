/*
 * Collects device identifiers, each returned as a string. The IMEI and MAC getters turn a null
 * value or any exception into an empty string.
 */
package me.garrorio.rainymood.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class GetUserInfo {

    // a UUID made once and kept
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("rainymood_user", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the value is in the in-memory
            // preferences at once, so later calls in this process see it.
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getImei(Context context) {
        try {
            // The catch also covers a missing permission, which makes getDeviceId throw a
            // SecurityException.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // Returns whatever the settings provider gives, without mapping null to an empty string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIDByMAC(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
