/*
 * Forwards tilt, shake and heading tracking requests to one AccelListener and turns the readings
 * it reports back into JavaScript events injected into the web view. The latest tilt components
 * are cached in fields so getTilt can return them between updates. Heading is instead read live
 * from the listener each time.
 */
package me.garrorio.rainymood.mriad.controller;

import android.content.Context;

import me.garrorio.rainymood.mriad.listeners.AccelListener;
import me.garrorio.rainymood.mriad.view.RainymoodRMWebView;
import me.garrorio.rainymood.util.L;

public class RainymoodSensorController extends RainymoodController
{
	private AccelListener accelListener;

	/**
	 * Last tilt reading, written only by onTilt; all three stay zero until the first update
	 * arrives.
	 */
	private float tiltX = 0F;
	private float tiltY = 0F;
	private float tiltZ = 0F;

	public RainymoodSensorController(final RainymoodRMWebView view, final Context context)
	{
		super(view, context);

		accelListener = new AccelListener(context, this);
	}

	public void startTiltListener()
	{
		accelListener.startTrackingTilt();
	}

	public void startShakeListener()
	{
		accelListener.startTrackingShake();
	}

	public void stopTiltListener()
	{
		accelListener.stopTrackingTilt();
	}

	public void stopShakeListener()
	{
		accelListener.stopTrackingShake();
	}

	public void startHeadingListener()
	{
		accelListener.startTrackingHeading();
	}

	public void stopHeadingListener()
	{
		accelListener.stopTrackingHeading();
	}

	@Override
	public void stopAllListeners()
	{
		accelListener.stopAllListeners();
	}

	public void onShake()
	{
		L.d("Rainymood SDK", "RainymoodSensorController onShake");
		view.injectJavaScript("window.mogoview.fireShakeEvent();");
	}

	public void onTilt(final float x, final float y, final float z)
	{
		tiltX = x;
		tiltY = y;
		tiltZ = z;

		String injection = "window.mogoview.fireChangeEvent({ tilt: " + getTilt() + "})";
		L.d("AdsMOGO SDK", "RainymoodSensorController onTilt:" + injection);
		view.injectJavaScript(injection);
	}

	public String getTilt()
	{
		// Each component is quoted, so the page receives strings, e.g. { x : "0.5", y : "0.0", z :
		// "9.8"}.
		String tilt = "{ x : \"" + tiltX + "\", y : \"" + tiltY + "\", z : \"" + tiltZ + "\"}";
		L.d("AdsMOGO SDK", "RainymoodSensorController getTilt: " + tilt);
		return tilt;
	}

	public void onHeadingChange(final float radians)
	{
		// Multiplies by 180/π and truncates toward zero: 1.5708 radians gives 90, and 0.5 radians
		// (about 28.6°) gives 28.
		final int degrees = (int) (radians * 57.29577951308232D);

		String injection = "window.mogoview.fireChangeEvent({ heading: " + degrees + "});";
		L.d("AdsMOGO SDK", "RainymoodSensorController onHeadingChange:" + injection);
		view.injectJavaScript(injection);
	}

	public float getHeading()
	{
		L.d("AdsMOGO SDK", "RainymoodSensorController getHeading: " + accelListener.getHeading());
		return accelListener.getHeading();
	}
}
