/*
 * Holds the app id, ad type and country one layout was built with, and the list of configs it has
 * loaded. A static map caches configs in memory for the whole process, keyed by appid + adType +
 * countryCode joined as TimestampTask builds it.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The config of one app id, ad type and country.
 */
public class RainymoodConfigCenter {
	
	// process memory cache, by appid + adType + countryCode
	public static Map<String, RainymoodConfigData> ramConfigMap = new ConcurrentHashMap<String, RainymoodConfigData>();
	
	/**
	 * One per layout; RainymoodCore reads its newest entry as the current config.
	 */
	public RainymoodConfigDataList adsMogoConfigDataList = new RainymoodConfigDataList();
	
	private String appid;
	private int adType;
	private String countryCode;
	
	public RainymoodConfigCenter(String appid, int adType, String countryCode)
	{
		this.appid = appid;
		this.adType = adType;
		this.countryCode = countryCode;
	}
	
	public String getAppid() {
		return appid;
	}
	
	public int getAdType() {
		return adType;
	}
	
	public String getCountryCode() {
		return countryCode;
	}
}
