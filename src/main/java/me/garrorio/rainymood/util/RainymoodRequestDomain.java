/*
 * Holds the parts the service host is built from and the format strings for click and config
 * requests. Callers fill the %s slots in the order listed above each format.
 */
package me.garrorio.rainymood.util;

import java.util.Arrays;
import java.util.List;

// The ad service's host is "<service>." + second domain + third domain.
public final class RainymoodRequestDomain {

    private static final String SECOND_DOMAIN = "garrorio";
    /**
     * Arrays.asList gives a fixed-size list, and getThirdDomain always takes its first entry.
     */
    private static final List<String> THIRD_DOMAINS = Arrays.asList(".me");

    // appid, country, nid, type, adtype, ac, tag, ver, uuid, imei, androidid, mac
    public static final String urlClick = "/clk.ashx?appid=%s&country=%s&nid=%s&type=%s&adtype=%s&ac=%s"
            + "&tag=%s&ver=%s&uuid=%s&imei=%s&androidid=%s&mac=%s";

    // appid, adtype, country, timestamp
    public static final String urlConfig = "/config?appid=%s&adtype=%s&country=%s&timestamp=%s";

    public static String getSecondDomain() {
        return SECOND_DOMAIN;
    }

    public static List<String> getThirdDomains() {
        return THIRD_DOMAINS;
    }

    public static String getThirdDomain() {
        return THIRD_DOMAINS.get(0);
    }
}
