/*
 * Config list in which every access is synchronized on the object; the newest entry is the current
 * config the core reads.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource;

import java.util.ArrayList;
import java.util.List;

/**
 * The configs loaded so far, oldest first.
 */
public class RainymoodConfigDataList {
	
	private final List<RainymoodConfigData> list = new ArrayList<RainymoodConfigData>();
	
	public synchronized void addConfigData(RainymoodConfigData data) {
		list.add(data);
	}
	
	// replaces the newest entry, or adds when the list is empty
	public synchronized void updateConfigData(RainymoodConfigData data) {
		if (list.isEmpty()) {
			list.add(data);
		} else {
			list.set(list.size() - 1, data);
		}
	}
	
	public synchronized int size() {
		return list.size();
	}
	
	// the newest entry, or the first when newest is false; null when empty
	public synchronized RainymoodConfigData getConfigData(boolean newest) {
		if (list.isEmpty()) {
			return null;
		}
		return list.get(newest ? list.size() - 1 : 0);
	}
	
	/**
	 * Not synchronized itself, but it delegates to the synchronized getConfigData(true).
	 */
	public RainymoodConfigData getCurConfigData() {
		return getConfigData(true);
	}
}
