/*
 * Forwards connectivity-change broadcasts to the network controller. The action check drops any
 * other broadcast, whatever filter this receiver was registered with.
 */
package me.garrorio.rainymood.mriad.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import me.garrorio.rainymood.mriad.controller.RainymoodNetworkController;

public class RainymoodNetworkBroadcastReceiver extends BroadcastReceiver
{
	private RainymoodNetworkController controller;

	public RainymoodNetworkBroadcastReceiver(final RainymoodNetworkController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			controller.onConnectionChanged();
		}
	}
}
