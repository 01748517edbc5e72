/*
 * Pairs the extra block with the ordered ration list; order matters because the core tries rations
 * by index. The list is kept as passed in, not copied.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource;

import java.util.List;

import me.garrorio.rainymood.model.obj.Extra;
import me.garrorio.rainymood.model.obj.Ration;

/**
 * One parsed config: its extra and its rations in order.
 */
public class RainymoodConfigData {
	
	private Extra extra;
	private List<Ration> rationList;
	private String localInfo;
	
	public RainymoodConfigData(Extra extra, List<Ration> rationList)
	{
		this.extra = extra;
		this.rationList = rationList;
	}
	
	public Extra getExtra() {
		return extra;
	}
	
	public List<Ration> getRationList() {
		return rationList;
	}
	
	public void setLocalInfo(String localInfo) {
		this.localInfo = localInfo;
	}
}
