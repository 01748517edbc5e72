/*
 * Acts as the page-facing hub: it creates the asset, display, location, network and sensor
 * controllers over the same web view and context. It exposes each of them to JavaScript under its
 * own bridge name and delegates asset and display calls to them. Other methods turn page requests
 * into Android intents for calendar events, calls, mail, SMS and download handling, or spawn a
 * thread that saves a picture. init gathers network, size, orientation, position and supported
 * features into one initial change event, so the sub-controllers must exist before it runs.
 */
package me.garrorio.rainymood.mriad.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import me.garrorio.rainymood.controller.service.UpdateService;
import me.garrorio.rainymood.mriad.view.RainymoodRMWebView;
import me.garrorio.rainymood.util.L;

public class RainymoodUtilityController extends RainymoodController
{
	private RainymoodAssetController assetController;
	private RainymoodDisplayController displayController;
	private RainymoodLocationController locationController;
	private RainymoodNetworkController networkController;
	private RainymoodSensorController sensorController;

	public RainymoodUtilityController(final RainymoodRMWebView view, final Context context)
	{
		super(view, context);

		assetController = new RainymoodAssetController(view, context);
		displayController = new RainymoodDisplayController(view, context);
		locationController = new RainymoodLocationController(view, context);
		networkController = new RainymoodNetworkController(view, context);
		sensorController = new RainymoodSensorController(view, context);

		// Registration uses the sub-controllers built just above, so construction must come first;
		// each bridge name becomes the global object the page's script calls into.
		view.addJavascriptInterface(assetController, "ADSMOGOAssetsControllerBridge");
		view.addJavascriptInterface(displayController, "ADSMOGODisplayControllerBridge");
		view.addJavascriptInterface(locationController, "ADSMOGOLocationControllerBridge");
		view.addJavascriptInterface(networkController, "ADSMOGONetworkControllerBridge");
		view.addJavascriptInterface(sensorController, "ADSMOGOSensorControllerBridge");
	}

	@Override
	public void stopAllListeners()
	{
		// All five stops share one try, so an exception from one of them skips the stops after it
		// and is then discarded.
		try
		{
			assetController.stopAllListeners();
			displayController.stopAllListeners();
			locationController.stopAllListeners();
			networkController.stopAllListeners();
			sensorController.stopAllListeners();
		}
		catch (Exception ignored)
		{
		}
	}

	public String copyTextFromJarIntoAssetDir(final String source, final String destination)
	{
		return assetController.copyTextFromJarIntoAssetDir(source, destination);
	}

	public void deleteOldAds()
	{
		assetController.deleteOldAds();
	}

	public void activate(final String feature)
	{
		L.d("AdsMOGO SDK", "RainymoodUtilityController activate: " + feature);

		// The feature name is only logged; every activation makes the same call on the view
		// whatever feature was requested.
		view.onRmAndAdRead(false);
	}

	public void deactivate(final String feature)
	{
		L.d("AdsMOGO SDK", "RainymoodUtilityController deactivate: " + feature);
	}

	public void showAlert(final String message)
	{
		// No dialog is shown; the message goes only to the error log.
		L.e("AdsMOGO SDK", "RainymoodUtilityController showAlert" + message);
	}

	public void createEvent(final String startTime, final String endTime, final String title,
		final String message, final String location)
	{
		L.d("AdsMOGO SDK", "RainymoodUtilityController createEvent: start: " + startTime + " end: " + endTime + " title: "
			+ title + " body: " + message + " location: " + location);

		try
		{
			Intent mIntent = null;
			// Uses ACTION_INSERT from API 14 on and ACTION_EDIT on older releases; both get the
			// same event type and extras below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				mIntent = new Intent(Intent.ACTION_INSERT);// 4.0以上
			}
			else
			{
				mIntent = new Intent(Intent.ACTION_EDIT);
			}

			GregorianCalendar startDate = new GregorianCalendar();
			GregorianCalendar endDate = new GregorianCalendar();
			// Both times default to now, so an unparsable input yields a zero-length event
			// starting at the current moment.
			long sDate = new Date().getTime();
			long eDate = new Date().getTime();
			try
			{
				// The pattern expects a four-digit year followed by two digits each for month,
				// day, hour and minute, read in the default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
				Date sDate0 = sdf.parse(startTime);
				Date eDate0 = sdf.parse(endTime);
				L.e("AdsMOGO SDK", ">>>>>>>>>>>>>>startDate:" + sDate0);
				// Both strings are parsed before either time is applied, so if only the end fails
				// to parse, the start also stays at now.
				startDate.setTime(sDate0);
				sDate = startDate.getTimeInMillis();
				endDate.setTime(eDate0);
				eDate = endDate.getTimeInMillis();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			L.e("AdsMOGO SDK", ">>>>>>>>>>>>>>startMillis:" + sDate);
			mIntent.setType("vnd.android.cursor.item/event");// 设置事件显示（必须）
			mIntent.putExtra("dtstart", sDate); // 设置事件的开始时间
			mIntent.putExtra("dtend", eDate); // 设置事件的结束时间
			mIntent.putExtra("title", title); // 设置事件标题
			mIntent.putExtra("eventLocation", location); // 设置事件发生地
			mIntent.putExtra("description", message); // 设置事件描述
			context.startActivity(mIntent);// 启动创建事件窗口
		}
		catch (Exception e)
		{
			String err = "Error creating calendar: " + e.getMessage();
			L.e("AdsMOGO SDK", "MOGORM createEvent err:" + err);
		}
	}

	public void makeCall(final String number)
	{
		L.d("AdsMOGO SDK", "RainymoodUtilityController makeCall: number: " + number);

		// A null or empty number raises an error on the view instead of launching anything;
		// otherwise "5551234" becomes tel:5551234, which ACTION_VIEW opens in the dialer.
		String urlString = TextUtils.isEmpty(number) ? null : "tel:" + number;

		if (urlString == null)
		{
			view.raiseError("Bad Phone Number", "makeCall");

			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		// NEW_TASK lets startActivity succeed even when the context is not an Activity; the mail
		// and SMS intents below set it for the same reason.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void sendMail(final String recipient, final String subject, final String body)
	{
		L.d("AdsMOGO SDK", "RainymoodUtilityController sendMail: recipient: " + recipient + " subject: " + subject + " body: "
			+ body);

		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("plain/text");
		// The recipient is wrapped in a one-element array because EXTRA_EMAIL takes a list of
		// addresses.
		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient });
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(mailIntent);
	}

	public void sendSMS(final String recipient, final String body)
	{
		L.d("AdsMOGO SDK", "RainymoodUtilityController sendSMS: recipient: " + recipient + " body: " + body);

		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// The sms/mms directory type together with the address and sms_body extras opens a
		// messaging composer prefilled with the recipient and the text.
		sendIntent.putExtra("address", recipient);
		sendIntent.putExtra("sms_body", body);
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(sendIntent);
	}

	public void storePicture(final String url)
	{
		// The lock covers only creating and starting the thread; each call gets its own thread,
		// and the downloads run outside the lock.
		synchronized (this)
		{
			StorePictureThread thread = new StorePictureThread(this, url);
			thread.setName("[JavascriptInterface] storePicture");
			thread.start();
		}
	}

	@SuppressWarnings("deprecation")
	public void setMaxSize(final int maxWidth, final int maxHeight)
	{
		displayController.setMaxSize(maxWidth, maxHeight);
	}

	public void onShowFull()
	{
		String injection = "window.mogoview.fireChangeEvent({ viewable: true});";
		L.d("AdsMOGO SDK", "RainymoodUtilityController onShowFull: injection: " + injection);
		view.injectJavaScript(injection);
	}

	@SuppressWarnings("deprecation")
	public void init(final float density, final String placementType, final boolean viewable)
	{
		String viewableString = viewable ? "true" : "false";

		StringBuilder builder = new StringBuilder();

		builder.append("window.mogoview.fireChangeEvent({ state: 'default', ");
		builder.append("network: '" + networkController.getNetwork() + "', ");
		builder.append("size: " + displayController.getSize() + ", ");
		builder.append("maxSize: " + displayController.getMaxSize() + ", ");
		builder.append("screenSize: " + displayController.getScreenSize() + ", ");
		// View bounds are in pixels and are divided by density to give density-independent units;
		// for example, a 640-pixel width at density 2.0 is reported as 320, and the int casts
		// truncate.
		builder.append("defaultPosition: { x:" + (int) (view.getLeft() / density) + ", y: " + (int) (view.getTop() / density) + ", width: "
			+ (int) (view.getWidth() / density) + ", height: " + (int) (view.getHeight() / density) + " }, ");
		builder.append("orientation:" + displayController.getOrientation() + ",");
		builder.append("viewable: " + viewableString + ",");
		builder.append("placementType: '" + placementType + "',");

		String supports = "supports: [ 'level-1', 'level-2', 'screen', 'orientation', 'network'";

		// Location is listed only when the location controller allows it and at least one of the
		// coarse or fine location permissions is granted.
		boolean hasLocationSupport = locationController.allowLocationServices()
			&& (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || context
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

		if (hasLocationSupport)
		{
			supports += ", 'location'";
		}

		// An installed mail client is taken as a sign that sms and phone are available too
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("plain/text");
		// The placeholder extras do not affect resolution, because intent matching uses the action
		// and type.
		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "111" });
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "222");
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "333");
		mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context.getPackageManager().resolveActivity(mailIntent, 0) != null)
		{
			supports += ", 'sms', 'phone','tel'";
		}

		// These five features are always listed; the closing bracket ends the array, and the
		// object is closed after it is appended.
		supports += ", 'storePicture'";
		supports += ", 'video'";
		supports += ", 'audio'";
		supports += ", 'map'";
		supports += ", 'email' ]";

		L.d("AdsMOGO SDK", "RainymoodUtilityController getSupports: " + supports);
		builder.append(supports);
		builder.append(" });");

		String injection = builder.toString();

		L.d("AdsMOGO SDK", "RainymoodUtilityController init: injection: " + injection);
		view.injectJavaScript(injection);
	}

	public void monitorDownloadInstallRun(String pkg, String title, String durl, String iurl, String rurl)
	{
		// Nothing starts unless the package and title are both non-empty and at least one of the
		// three URLs is set.
		if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(title))
		{
			if (!TextUtils.isEmpty(durl) || !TextUtils.isEmpty(iurl) || !TextUtils.isEmpty(rurl))
			{
				try
				{
					Intent intent = new Intent(context, UpdateService.class);
					// The title argument travels under mogo_link, while mogo_title always carries
					// the fixed label APK.
					intent.putExtra("mogo_title", "APK");
					intent.putExtra("mogo_link", title);
					intent.putExtra("durl", durl);
					intent.putExtra("iurl", iurl);
					intent.putExtra("rurl", rurl);
					intent.putExtra("pkg", pkg);
					// Any failure to start the service is swallowed, so the page gets no feedback
					// either way.
					context.startService(intent);
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}
}
