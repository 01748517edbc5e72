/*
 * Base of one source in a chain of config sources: the layout links nextSource, and each
 * subclass's refreshConfig either loads the config or hands on to nextSource.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource;

import me.garrorio.rainymood.itl.RainymoodConfigInterface;

/**
 * One source of a config chain: it loads the config, or asks nextSource.
 */
public abstract class ConfigSourceBase {
	
	public RainymoodConfigInterface configInterface;
	public ConfigSourceBase nextSource;
	
	public ConfigSourceBase(RainymoodConfigInterface configInterface)
	{
		this.configInterface = configInterface;
	}
	
	public abstract void refreshConfig();
}
