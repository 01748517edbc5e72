/*
 * Loads config data stored on the device and, when found, gives it local info, adds it to the
 * config center's list and caches it in the in-memory map. Unlike a source that stops at a hit, it
 * passes the refresh on to the next source whether or not stored data was found.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource.normal;

import android.app.Activity;

import java.lang.ref.WeakReference;

import me.garrorio.rainymood.av.ConfigLoader;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigData;
import me.garrorio.rainymood.controller.adsmogoconfigsource.ConfigSourceBase;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.util.L;

/**
 * Uses the config data stored on the device, then asks the next source as well.
 */
public final class RomSourceNormal extends ConfigSourceBase {
	
	public RomSourceNormal(RainymoodConfigInterface configInterface)
	{
		super(configInterface);
	}

	@Override
	public final void refreshConfig() {
		if (configInterface == null) {
			L.i("AdsMOGO SDK","RainymoodConfigRomSourceNormal refreshConfig adsMogoConfigInterface is null");
			return;
		}
		
		RainymoodConfigCenter configCenter = configInterface.getRainymoodConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK","configCenter is null");
			return;
		}	
		
		if (configCenter.adsMogoConfigDataList == null) {
			L.i("AdsMOGO SDK","RainymoodConfigRomSourceNormal refreshConfig adsMogoConfigDataList is null");
			return;
		}
		
		// The activity is held weakly; a missing reference or a collected activity ends the
		// refresh.
		WeakReference<Activity> weakReference = configInterface.getActivityReference();
		if (weakReference == null) {
			L.e("AdsMOGO SDK","weakReference is null");
			return;
		}	
		Activity activity = weakReference.get();
		if (activity == null) {
			L.i("AdsMOGO SDK","RainymoodConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		
		String appid = configCenter.getAppid();
		int adType = configCenter.getAdType();
		String countryCode = configCenter.getCountryCode();
		
		// The ad type is passed as text, so 32 becomes "32".
		RainymoodConfigData rom = ConfigLoader.loadRomConfig(activity, appid, adType+"", countryCode);
		// With no next source nothing happens, not even adding the loaded data to the list.
		if(nextSource != null){
			if(rom == null){
				L.i("AdsMOGO SDK","rom is null");
				nextSource.refreshConfig();
			}else{
				L.i("AdsMOGO SDK","rom is no null");
				rom.setLocalInfo(ConfigLoader.loadLocalInfo(activity));
				configCenter.adsMogoConfigDataList.addConfigData(rom);
				String key = appid + adType + countryCode;
				// Cached under the key the memory sources read, so a later memory lookup finds
				// this data.
				configCenter.ramConfigMap.put(key, rom);  //缓存RamConfig
				nextSource.refreshConfig();
			}
		}		
		
	}



	

}
