/*
 * Loads config data stored on the device for the config center's app id, ad type and country code.
 * On success it sets the shared loaded flag, adds the data to the config center's list, caches it
 * in the in-memory map under the key the memory sources read, and schedules follow-up tasks; the
 * chain stops there. On failure it clears the flag and passes the refresh to the next source.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource.fast;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.garrorio.rainymood.av.ConfigLoader;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigData;
import me.garrorio.rainymood.controller.adsmogoconfigsource.ConfigSourceBase;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.util.L;
import me.garrorio.rainymood.util.RainymoodUtil;
import me.garrorio.rainymood.util.TaskScheduler;

/**
 * Uses the config data stored on the device, otherwise asks the next source.
 */
public final class RomSourceFast extends ConfigSourceBase {
	
	public RomSourceFast(RainymoodConfigInterface configInterface)
	{
		super(configInterface);
	}
	/**
	 * One timer per instance, used only for the one-shot splash task.
	 */
	Timer timer = new Timer();
	/**
	 * Holds the most recently scheduled splash task; each splash hit replaces it.
	 */
	private TimerTask timerTask = null;
	
	@Override
	public final void refreshConfig() {
		if (configInterface == null) {
			L.i("AdsMOGO SDK","RainymoodConfigRomSourceFast refreshConfig adsMogoConfigInterface is null");
			return;
		}
		
		RainymoodConfigCenter configCenter = configInterface.getRainymoodConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK","configCenter is null");
			return;
		}	
		
		if (configCenter.adsMogoConfigDataList == null) {
			L.i("AdsMOGO SDK","RainymoodConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
			return;
		}
		
		// The activity is held weakly and may already be gone, so both the reference and its
		// target are checked before loading.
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
		
		// The ad type goes in as text, so 32 becomes "32".
		RainymoodConfigData rom = ConfigLoader.loadRomConfig(activity, appid, adType+"", countryCode);
		if(rom == null){
			L.i("AdsMOGO SDK","rom is null");
			RainymoodUtil.romConfigLoaded = false; 	
			if(nextSource != null){
				nextSource.refreshConfig();
				
			}
		}else{
			RainymoodUtil.romConfigLoaded = true;
			// ad type 32 is the splash ad
			if(configCenter.getAdType() == 32){
				timerTask = new RomTimerTask(this);
				// Runs the task once, 1000 ms later, on the timer's own thread.
				timer.schedule(timerTask, 1000);	
			}
			L.i("AdsMOGO SDK","rom not is null");
			rom.setLocalInfo(ConfigLoader.loadLocalInfo(activity));
			configCenter.adsMogoConfigDataList.addConfigData(rom);
			String key = appid + adType + countryCode;
			configCenter.ramConfigMap.put(key, rom);
			
			TaskScheduler scheduler = configInterface.getScheduler();
			if (scheduler != null) {
				// The stored config's timestamp goes to a task run with zero delay on the
				// interface's scheduler; without a scheduler this step is skipped.
				scheduler.schedule(new TimestampTask(this, rom.getExtra().timestamp,
						this), 0, TimeUnit.SECONDS);
			}
		}
		
	}




	

}
