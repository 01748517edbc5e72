/*
 * Requests config data from the service with the timestamp of the config data already in the
 * config center's list. A reply gets local info, is cached in the in-memory map and goes to the
 * list through an update; with no reply the next source is asked only when the list is empty.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource.normal;

import android.app.Activity;

import java.lang.ref.WeakReference;

import me.garrorio.rainymood.av.ConfigLoader;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigData;
import me.garrorio.rainymood.controller.adsmogoconfigsource.ConfigCallService;
import me.garrorio.rainymood.controller.adsmogoconfigsource.ConfigSourceBase;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.model.obj.Extra;
import me.garrorio.rainymood.util.L;

/**
 * Requests the config data from the service, otherwise asks the next source.
 */
public final class ServiceSourceNormal extends ConfigSourceBase {
	
	public ServiceSourceNormal(RainymoodConfigInterface configInterface)
	{
		super(configInterface);
	}

	@Override
	public final void refreshConfig() {
	    
		if (configInterface == null) {
			L.i("AdsMOGO SDK","RainymoodConfigServiceSource refreshConfig adsMogoConfigInterface is null");
			return;
		}
		
		RainymoodConfigCenter configCenter = configInterface.getRainymoodConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK","configCenter is null");
			return;
		}	
		
		if (configCenter.adsMogoConfigDataList == null) {
			L.i("AdsMOGO SDK","RainymoodConfigServiceSource refreshConfig configList is null");
			return;
		}
		
		// The timestamp stays empty when the list is empty or its entry has no extra data; no ad
		// type overrides it here.
		String timestamp = "";
		int size = configCenter.adsMogoConfigDataList.size();
		if (size > 0) {
			Extra extra = configCenter.adsMogoConfigDataList.getConfigData(false)
					.getExtra();
			if (extra != null) {
				timestamp = extra.timestamp;
			}
		}
		
		L.i("AdsMOGO SDK","Config timeStamp is :" + timestamp);
		ConfigCallService configCallService = new ConfigCallService(configInterface, timestamp);
		
		RainymoodConfigData configData = configCallService.requestConfig();
		if (configData != null) {
			L.i("AdsMOGO SDK","RainymoodConfigCallService configData is not null");
			
			String appid = configCenter.getAppid();
			int adType = configCenter.getAdType();
			String countryCode = configCenter.getCountryCode();
			
			WeakReference<Activity> weakReference = configInterface.getActivityReference();
			configData.setLocalInfo(ConfigLoader.loadLocalInfo(weakReference.get()));
			String key = appid + adType + countryCode;
			// The key joins app id, ad type and country code, matching what the memory sources
			// look up.
			configCenter.ramConfigMap.put(key, configData);  //缓存RamConfig
			
			// Every reply goes through update, never add, whatever the ad type.
			configCenter.adsMogoConfigDataList.updateConfigData(configData);
		} else {
			L.i("AdsMOGO SDK","RainymoodConfigCallService configData is null");
			// Data already in the list is kept and no further source is asked.
			if (configCenter.adsMogoConfigDataList.size() <= 0) {
				nextSource.refreshConfig();
			}
		}
		
		
	}



	

}
