/*
 * Asks the service for a config newer than the stored one's timestamp; when nothing newer comes
 * back or the request fails, it only logs. A newer config goes into the process-wide memory map
 * rather than the layout's config list, so it takes effect when a memory source next reads that
 * key.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource.fast;

import me.garrorio.rainymood.controller.adsmogoconfigsource.ConfigCallService;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigData;
import me.garrorio.rainymood.util.L;

/**
 * Asks the service whether the stored config is still current; a newer one is kept in memory for the next load.
 */
final class TimestampTask implements Runnable {
	
	private RomSourceFast source;
	private String timestamp;
	private RomSourceFast target;
	
	TimestampTask(RomSourceFast source, String timestamp, RomSourceFast target)
	{
		this.source = source;
		this.timestamp = timestamp;
		this.target = target;
	}
	
	@Override
	public final void run() {
		// Through ConfigCallService, a newer config has also been saved to the device before it is
		// put in memory.
		RainymoodConfigData configData = new ConfigCallService(source.configInterface, timestamp).requestConfig();
		if (configData == null) {
			L.i("Rainymood SDK", "TimestampTask config is unchanged");
			return;
		}
		RainymoodConfigCenter configCenter = target.configInterface.getRainymoodConfigCenter();
		// For appid "a1", adType 32 and country "US" this gives "a132US"; the int adType joins as
		// its decimal digits.
		String key = configCenter.getAppid() + configCenter.getAdType() + configCenter.getCountryCode();
		// Reached through an instance, but the map is static and shared by every layout.
		configCenter.ramConfigMap.put(key, configData);
	}
}
