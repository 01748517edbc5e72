/*
 * Answers the ad page's size and orientation queries in density-independent units. Pixel sizes
 * from the view, a stored maximum or the whole display all pass through size(), which divides by
 * the screen density and truncates.
 */
package me.garrorio.rainymood.mriad.controller;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import me.garrorio.rainymood.mriad.view.RainymoodRMWebView;

public class RainymoodDisplayController extends RainymoodController
{
	private int maxWidth;
	private int maxHeight;

	public RainymoodDisplayController(final RainymoodRMWebView view, final Context context)
	{
		super(view, context);
	}

	private String size(final int width, final int height)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Example: 720×1280 pixels at density 2.0 give { width: 360, height: 640 }. The keys are
		// unquoted, so the text is a script object literal, not strict JSON.
		return "{ width: " + (int) (width / density) + ", height: " + (int) (height / density) + " }";
	}

	@JavascriptInterface
	public String getSize()
	{
		return size(view.getWidth(), view.getHeight());
	}

	@JavascriptInterface
	public String getMaxSize()
	{
		// Until setMaxSize stores a positive width the screen size is returned, and setMaxSize(0,
		// 0) brings that back.
		return maxWidth > 0 ? size(maxWidth, maxHeight) : getScreenSize();
	}

	@JavascriptInterface
	public String getScreenSize()
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return size(metrics.widthPixels, metrics.heightPixels);
	}

	@JavascriptInterface
	public int getOrientation()
	{
		// Surface.ROTATION_0..ROTATION_270 are 0..3
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
	}

	@JavascriptInterface
	public void setMaxSize(final int width, final int height)
	{
		// The values are taken as pixels, because size() divides them by density.
		maxWidth = width;
		maxHeight = height;
	}

	@Override
	public void stopAllListeners()
	{
	}
}
