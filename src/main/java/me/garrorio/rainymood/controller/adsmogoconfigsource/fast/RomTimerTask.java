/*
 * Runs on a Timer thread. It sets the global RainymoodUtil.splashFromService flag, then refreshes
 * through a new ServiceSourceFast built on the same config interface, apart from the layout's
 * chain.
 */
package me.garrorio.rainymood.controller.adsmogoconfigsource.fast;

import java.util.TimerTask;

import me.garrorio.rainymood.util.RainymoodUtil;

/**
 * After the stored splash config was used, refreshes it from the service.
 */
final class RomTimerTask extends TimerTask {
	
	private RomSourceFast source;
	
	RomTimerTask(RomSourceFast source)
	{
		this.source = source;
	}
	
	@Override
	public final void run() {
		RainymoodUtil.splashFromService = true;
		new ServiceSourceFast(source.configInterface).refreshConfig();
	}
}
