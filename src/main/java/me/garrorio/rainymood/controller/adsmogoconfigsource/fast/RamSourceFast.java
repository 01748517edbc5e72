/*
 * Serves config data from the config center's in-memory map and adds it to the config center's
 * data list; on a miss the refresh passes to the next source in the chain.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource.fast;

import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigData;
import me.garrorio.rainymood.controller.adsmogoconfigsource.ConfigSourceBase;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.util.L;

/**
 * Uses the config data cached in memory, otherwise asks the next source.
 */
public final class RamSourceFast extends ConfigSourceBase {
	
	public RamSourceFast(RainymoodConfigInterface configInterface)
	{
		super(configInterface);
	}

	@Override
	public final void refreshConfig() {
	    
		if (configInterface == null) {
			L.i("AdsMOGO SDK","RainymoodConfigRamSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		
		RainymoodConfigCenter configCenter = configInterface.getRainymoodConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK","configCenter is null");
			return;
		}	
		
		RainymoodConfigData ram=null;
		// With an empty map no key is built; a key is app id, ad type and country code joined with
		// no separator, so "abc", 32 and "CN" give "abc32CN".
		if(configCenter.ramConfigMap.size()>0){
			L.i("AdsMOGO SDK","ramConfig size > 0");
			String key = configCenter.getAppid() + configCenter.getAdType() + configCenter.getCountryCode();
			ram = configCenter.ramConfigMap.get(key);
		}
		
		if(ram == null){
			L.i("AdsMOGO SDK","ram is null");
			if(nextSource != null){
				nextSource.refreshConfig();
			}
		}else{
			L.i("AdsMOGO SDK","ram is not null");
			
			// A hit with no data list returns without asking the next source.
			if (configCenter.adsMogoConfigDataList == null) {
				return;
			}
			configCenter.adsMogoConfigDataList.addConfigData(ram);	
			// Clearing the link makes any later miss on this object stop here.
			nextSource = null;
		}
		
		
	}


	

}
