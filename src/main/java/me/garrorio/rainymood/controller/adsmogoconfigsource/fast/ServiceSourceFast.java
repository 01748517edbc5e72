/*
 * Requests config data from the service through a call object built with a timestamp taken from
 * the config data already in the config center's list. A reply gets local info, is cached in the
 * in-memory map, and is added to the list; for splash ads that already have data it updates the
 * list instead. With no reply the next source is asked only when the list is still empty.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource.fast;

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
import me.garrorio.rainymood.util.RainymoodUtil;

/**
 * Requests the config data from the service, otherwise asks the next source.
 */
public final class ServiceSourceFast extends ConfigSourceBase {
	
	public ServiceSourceFast(RainymoodConfigInterface configInterface)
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
		
		// The timestamp stays empty when the list is empty or its entry has no extra data.
		String timestamp = "";
		int size = configCenter.adsMogoConfigDataList.size();
		if (size > 0) {
			Extra extra = configCenter.adsMogoConfigDataList.getConfigData(false)
					.getExtra();
			if (extra != null) {
				timestamp = extra.timestamp;
			}
		}
		// splash ads always request the full config
		if(configCenter.getAdType() == 32){
			timestamp = "0";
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
			// Cached under app id, ad type and country code joined together, the key the memory
			// sources look up.
			configCenter.ramConfigMap.put(key, configData);  //缓存RamConfig
			if(configCenter.getAdType() == 32){
				// An update happens only when the splash-from-service flag is set and the list
				// already holds data; otherwise the reply is added.
				if(RainymoodUtil.splashFromService &&configCenter.adsMogoConfigDataList.size()!=0){
					L.d("AdsMOGO SDK", "splash getinfo the service");
					configCenter.adsMogoConfigDataList.updateConfigData(configData);
					
				}else{
					L.d("AdsMOGO SDK", "splash getinfo the rom");
					configCenter.adsMogoConfigDataList.addConfigData(configData);
				}
			}else{
				// Non-splash replies are always added to the list.
				L.d("AdsMOGO SDK", "splash getinfo the rom");
				configCenter.adsMogoConfigDataList.addConfigData(configData);
			}
		} else {
			L.i("AdsMOGO SDK","RainymoodConfigCallService configData is null");
			// If an earlier source already filled the list, that data stays in use and no further
			// source is asked.
			if (configCenter.adsMogoConfigDataList.size() <= 0) {
				nextSource.refreshConfig();
			}
		}	
	}


	

}
