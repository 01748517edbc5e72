/*
 * Downloads an image on its own thread, saves it to the device's shared picture collection, then
 * asks the media scanner to index it. It reads the owning controller's context for the content
 * resolver and the broadcast. The HTTP client's connections are shut down on every path, including
 * the early return and any exception.
 */
package me.garrorio.rainymood.mriad.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import me.garrorio.rainymood.util.L;

final class StorePictureThread extends Thread
{
	private RainymoodUtilityController controller;
	private String url;

	StorePictureThread(RainymoodUtilityController controller, String url)
	{
		this.controller = controller;
		this.url = url;
	}

	@Override
	public final void run()
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try
		{
			InputStream istr = null;

			final HttpUriRequest request = new HttpGet(url);
			// Asking the server to close the connection fits a client that is used for one request
			// and then shut down.
			request.addHeader("Connection", "close");
			HttpResponse httpresponse = httpclient.execute(request);
			// Only a 200 response supplies a stream; any other status leaves istr null, and the
			// thread then ends without logging anything.
			if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity httpentity = httpresponse.getEntity();
				istr = httpentity.getContent();
			}

			if (null == istr)
			{
				return;
			}

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// Forces a full decode into 32-bit ARGB pixels rather than a bounds-only probe.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			final Bitmap bitmap = BitmapFactory.decodeStream(istr, null, options);
			// The current millisecond time keeps each saved title distinct, in the form
			// picture-<millis>.jpg.
			final long time = System.currentTimeMillis();
			String filePath = MediaStore.Images.Media.insertImage(controller.context.getContentResolver(), bitmap, "picture-" + time
				+ ".jpg", "");

			// insertImage returns the new entry's URI string, or null when the insert fails; only
			// a non-null result is broadcast to the scanner, and a null is only logged.
			if (filePath != null)
			{
				Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.parse(filePath);
				it.setData(uri);

				controller.context.sendBroadcast(it);
			}
			else
			{
				L.e("AdsMOGO SDK", "MOGORM storePicture filePath is null");
			}
		}
		catch (Exception e)
		{
			String err = "Exception addPicture event: " + e.getMessage();
			L.e("AdsMOGO SDK", "MOGORM storePicture err:" + err);
		}
		finally
		{
			httpclient.getConnectionManager().shutdown();
		}
	}
}
