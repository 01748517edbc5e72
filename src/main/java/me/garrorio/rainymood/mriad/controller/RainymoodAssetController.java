/*
 * Exposes file work to the ad page's script: copying a class-path resource into an "ad" folder
 * under the app's files directory, and wiping that folder. Both operations work through adDir(),
 * and stopAllListeners is empty because nothing is registered.
 */
package me.garrorio.rainymood.mriad.controller;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import me.garrorio.rainymood.mriad.view.RainymoodRMWebView;
import me.garrorio.rainymood.util.L;

public class RainymoodAssetController extends RainymoodController
{
	public RainymoodAssetController(final RainymoodRMWebView view, final Context context)
	{
		super(view, context);
	}

	private File adDir()
	{
		return new File(context.getFilesDir(), "ad");
	}

	@JavascriptInterface
	public String copyTextFromJarIntoAssetDir(final String source, final String destination)
	{
		// The first lookup is relative to this class's package when the name has no leading slash.
		// The second adds a slash so the name resolves from the class-path root.
		InputStream in = getClass().getResourceAsStream(source);
		if (in == null)
		{
			in = getClass().getResourceAsStream("/" + source);
		}
		if (in == null)
		{
			L.e("Rainymood SDK", "RainymoodAssetController no resource: " + source);
			return null;
		}
		File file = new File(adDir(), destination);
		// mkdirs creates any missing folders for a nested destination such as a/b.js. Its result
		// is not checked, so a failure surfaces as an exception from the output stream, which
		// returns null.
		file.getParentFile().mkdirs();
		// Try-with-resources closes both streams whether the copy succeeds or throws.
		try (InputStream input = in; OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) != -1;)
			{
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		}
		catch (Exception e)
		{
			L.e("Rainymood SDK", "RainymoodAssetController copy failed: " + e.getMessage());
			return null;
		}
	}

	@JavascriptInterface
	public void deleteOldAds()
	{
		delete(adDir());
	}

	/**
	 * Children are deleted before their folder because File.delete removes only empty folders.
	 * listFiles returns null for a plain file or a missing path, which ends the recursion there.
	 */
	private static void delete(final File file)
	{
		File[] files = file.listFiles();
		if (files != null)
		{
			for (File child : files)
			{
				delete(child);
			}
		}
		file.delete();
	}

	@Override
	public void stopAllListeners()
	{
	}
}
