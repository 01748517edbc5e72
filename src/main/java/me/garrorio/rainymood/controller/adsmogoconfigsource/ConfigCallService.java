/*
 * Fetches the config for the layout's app id, ad type and country, sending the timestamp of the
 * config already held. A non-empty body is parsed. If it parses and the activity still exists, the
 * raw JSON is stored through ConfigLoader under the same key the loader reads. Any exception is
 * logged and turned into null, so callers see only data or null.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import me.garrorio.rainymood.av.ConfigLoader;
import me.garrorio.rainymood.controller.RainymoodNetWorkHelper;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.util.L;
import me.garrorio.rainymood.util.RainymoodRequestDomain;

/**
 * Asks the ad service for the config; a new one is stored on the device.
 */
public class ConfigCallService {
	
	private RainymoodConfigInterface configInterface;
	private String timestamp;
	
	public ConfigCallService(RainymoodConfigInterface configInterface, String timestamp)
	{
		this.configInterface = configInterface;
		this.timestamp = timestamp;
	}
	
	// null when the request failed or the config is unchanged since the timestamp (empty body)
	public RainymoodConfigData requestConfig() {
		RainymoodConfigCenter configCenter = configInterface.getRainymoodConfigCenter();
		// The format string receives appid, adType, country and timestamp in that order, so
		// RainymoodRequestDomain.urlConfig must take four placeholders in that order.
		String url = String.format("http://cfg." + RainymoodRequestDomain.getSecondDomain() + RainymoodRequestDomain.getThirdDomain()
				+ RainymoodRequestDomain.urlConfig, configCenter.getAppid(), configCenter.getAdType(), configCenter.getCountryCode(), timestamp);
		try {
			String json = new RainymoodNetWorkHelper().getBodyByGetType(url);
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			RainymoodConfigData configData = ConfigLoader.parseConfig(json);
			Activity activity = configInterface.getActivityReference().get();
			// Parsed data is returned even when the activity is gone; only the save is skipped.
			if (configData != null && activity != null) {
				// adType + "" gives the decimal string of the int, matching the key part the
				// loader is called with.
				ConfigLoader.saveRomConfig(activity, configCenter.getAppid(), configCenter.getAdType() + "", configCenter.getCountryCode(), json);
			}
			return configData;
		} catch (Exception e) {
			L.e("Rainymood SDK", "ConfigCallService requestConfig failed: " + e);
			return null;
		}
	}
}
