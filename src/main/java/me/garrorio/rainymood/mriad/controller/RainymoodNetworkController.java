/*
 * Reports the device's connection kind as "cell", "wifi", "offline" or "unknown" and pushes it
 * into the web view as a JavaScript change event. All callers share one connectivity broadcast
 * receiver, counted through listenerCount. The first start builds the receiver and its filter,
 * each stop decrements the count, and the receiver is unregistered and dropped when the count
 * returns to zero.
 */
package me.garrorio.rainymood.mriad.controller;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.garrorio.rainymood.mriad.util.RainymoodNetworkBroadcastReceiver;
import me.garrorio.rainymood.mriad.view.RainymoodRMWebView;
import me.garrorio.rainymood.util.L;

public class RainymoodNetworkController extends RainymoodController
{
	private ConnectivityManager connectivityManager;
	private IntentFilter intentFilter;
	private RainymoodNetworkBroadcastReceiver receiver;
	/**
	 * Number of outstanding start calls; the receiver stays registered while this is above zero.
	 */
	private int listenerCount;

	public RainymoodNetworkController(final RainymoodRMWebView view, final Context context)
	{
		super(view, context);

		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public String getNetwork()
	{
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// A connected network that is neither mobile nor wifi falls through the default case and
		// keeps this "unknown" label.
		String network = "unknown";

		if (networkInfo != null)
		{
			switch (networkInfo.getState())
			{
			case UNKNOWN:
				network = "unknown";
				break;
			case DISCONNECTED:
				network = "offline";
				break;
			default:
				int type = networkInfo.getType();

				if (type == ConnectivityManager.TYPE_MOBILE)
				{
					network = "cell";
				}
				else if (type == ConnectivityManager.TYPE_WIFI)
				{
					network = "wifi";
				}

				break;
			}
		}
		else
		{
			// Having no active network at all is reported the same as a disconnected one.
			network = "offline";
		}
		L.d("AdsMOGO SDK", "RainymoodNetworkController getNetwork: " + network);

		return network;
	}

	public void startNetworkListener()
	{
		if (listenerCount == 0)
		{
			receiver = new RainymoodNetworkBroadcastReceiver(this);

			intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}

		listenerCount++;

		context.registerReceiver(receiver, intentFilter);
	}

	public void stopNetworkListener()
	{
		listenerCount--;

		if (listenerCount == 0)
		{
			context.unregisterReceiver(receiver);

			receiver = null;
			intentFilter = null;
		}
	}

	@Override
	public void stopAllListeners()
	{
		// Zeroing the count means a later start builds a fresh receiver; the swallowed exception
		// covers a receiver that was never registered.
		listenerCount = 0;

		try
		{
			context.unregisterReceiver(receiver);
		}
		catch (Exception ignored)
		{
		}
	}

	public void onConnectionChanged()
	{
		// Builds a script call carrying the freshly read label, e.g. fireChangeEvent({ network:
		// 'wifi'}).
		String injection = "window.mogoview.fireChangeEvent({ network: '" + getNetwork() + "'});";
		L.d("AdsMOGO SDK", "RainymoodNetworkController onConnectionChanged" + injection);
		view.injectJavaScript(injection);
	}
}
