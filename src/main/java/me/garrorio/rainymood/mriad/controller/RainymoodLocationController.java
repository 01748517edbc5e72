/*
 * Tells the ad page whether location can be had: true when either the GPS or the network provider
 * is enabled. It only queries the location manager and registers nothing, so stopAllListeners has
 * nothing to release.
 */
package me.garrorio.rainymood.mriad.controller;

import android.content.Context;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

import me.garrorio.rainymood.mriad.view.RainymoodRMWebView;

public class RainymoodLocationController extends RainymoodController
{
	private LocationManager locationManager;

	public RainymoodLocationController(final RainymoodRMWebView view, final Context context)
	{
		super(view, context);

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@JavascriptInterface
	public boolean allowLocationServices()
	{
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
			|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void stopAllListeners()
	{
	}
}
