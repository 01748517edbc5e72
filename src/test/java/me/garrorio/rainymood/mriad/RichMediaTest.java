/*
 * Robolectric tests that build a RainymoodRMWebView on a fresh activity and call its JavaScript
 * bridge objects directly, as page script would. The view answers with javascript: URLs, and the
 * tests read the most recent one through the shadow's last loaded URL. Tests that fetch over HTTP
 * start a local AdService on a temporary folder first, and tearDown stops it. waitFor polls for
 * results that arrive from background threads.
 */
package me.garrorio.rainymood.mriad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import me.garrorio.rainymood.controller.service.UpdateService;
import me.garrorio.rainymood.mriad.controller.RainymoodController.Dimensions;
import me.garrorio.rainymood.mriad.controller.RainymoodController.PlayerProperties;
import me.garrorio.rainymood.mriad.controller.RainymoodController.Properties;
import me.garrorio.rainymood.mriad.controller.RainymoodNetworkController;
import me.garrorio.rainymood.mriad.controller.RainymoodSensorController;
import me.garrorio.rainymood.mriad.controller.RainymoodUtilityController;
import me.garrorio.rainymood.mriad.view.RainymoodRMWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stubs.AdService;

@RunWith(RobolectricTestRunner.class)
public class RichMediaTest
{
	private Activity activity;
	private RainymoodRMWebView view;
	/**
	 * Set only by serve, so it stays null in tests that make no HTTP requests, which tearDown
	 * checks for.
	 */
	private AdService server;
	private String base;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new RainymoodRMWebView(activity);
	}

	@After
	public void tearDown()
	{
		if (server != null)
		{
			server.stop();
		}
	}

	private Object bridge(String kind)
	{
		// Returns the object registered with addJavascriptInterface under kind plus
		// "ControllerBridge", or null when no such name was registered.
		return shadowOf(view).getJavascriptInterface(kind + "ControllerBridge");
	}

	private RainymoodUtilityController utility()
	{
		// Unlike the other bridges, the utility bridge is registered under the Rainymood prefix,
		// not ADSMOGO.
		return (RainymoodUtilityController) bridge("RainymoodUtility");
	}

	private String js()
	{
		// Only the last loaded URL is kept, so an assertion must follow the call that emitted the
		// script, with no other emitting call in between.
		return shadowOf(view).getLastLoadedUrl();
	}

	private void serve(String name, byte[] body) throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back through port(); no config
		// path is given, so only files are requested by name.
		Path files = Files.createTempDirectory("rm");
		Files.write(files.resolve(name), body);
		server = new AdService(0, null, files);
		base = "http://127.0.0.1:" + server.port() + "/";
	}

	private void assertJs(String part)
	{
		// Passing the script as the message makes a failure print the whole URL.
		assertTrue(js(), js().contains(part));
	}

	private static boolean waitFor(BooleanSupplier done) throws InterruptedException
	{
		// 200 tries 50 ms apart give up after about 10 seconds; the final check turns a timeout
		// into a false result for assertTrue.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	// the utility bridge

	@Test
	public void bridgesAndInitState()
	{
		// These four bridges and the assets bridge are already registered after construction
		// alone, with no page loaded.
		for (String name : new String[] { "Assets", "Display", "Location", "Network", "Sensor" })
		{
			assertNotNull(name, bridge("ADSMOGO" + name));
		}
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// GPS is disabled although the permission is granted, so the first state event must omit
		// 'location'; enabling it later makes it appear.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Calling onPageFinished directly makes the view emit its initial state without loading a
		// page.
		shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float d = metrics.density;
		// Sizes are in dp: pixels divided by density, then truncated, so 480 px at density 1.5
		// gives 320.
		String screen = "{ width: " + (int) (metrics.widthPixels / d) + ", height: "
			+ (int) (metrics.heightPixels / d) + " }";
		assertTrue(js(), js().startsWith("javascript:window.mogoview.fireChangeEvent({ state: 'default', "));
		assertJs("maxSize: " + screen + ", screenSize: " + screen + ", ");
		assertJs("orientation:0,viewable: true,placementType: 'inline'");
		assertFalse(js().contains("'location'"));

		// The arguments are pixels; at density 1.5 they are 450 and 300, and the event reports 300
		// by 200, so the view converts them back to dp.
		utility().setMaxSize((int) (300 * d), (int) (200 * d));
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_90);
		shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
		assertJs("maxSize: { width: 300, height: 200 }, ");
		assertJs("orientation:90,");
		assertJs("'location'");

		// Each call emits its own small change event, which replaces the init script as the last
		// URL.
		utility().onShowFull();
		assertJs("fireChangeEvent({ viewable: true});");
		utility().activate("tilt");
		assertJs("fireChangeEvent({ ready: false});");
	}

	@Test
	public void intentsAndBadNumber()
	{
		// Every bridge call starts one activity, and getNextStartedActivity removes it from the
		// queue, so each assertion reads the intent of the call just before it.
		utility().createEvent("202501021030", "202501021130", "Meet", "Hi", "Hall");
		assertEquals("Meet", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));

		utility().makeCall("5551234");
		assertEquals(Uri.parse("tel:5551234"), shadowOf(activity).getNextStartedActivity().getData());
		utility().sendMail("a@b.c", "Hi", "Body");
		assertEquals("a@b.c", shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		utility().sendSMS("5551234", "Hello");
		assertEquals("Hello", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));

		// An empty number starts nothing and instead sends an error event that names the method.
		utility().makeCall("");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertJs("fireErrorEvent(\"Bad Phone Number\", \"makeCall\");");
	}

	@Test
	public void storePicture() throws Exception
	{
		// storePicture fetches the image on another thread, so the test waits for the media
		// scanner broadcast before it checks the stored bytes.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		serve("p.png", png.toByteArray());
		// storage of the media store's first row
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		shadowOf(activity.getContentResolver()).registerOutputStream(
			ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
		utility().storePicture(base + "p.png");
		assertTrue(waitFor(() -> shadowOf(activity).getBroadcastIntents().stream()
			.anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))));
		// The stored bytes begin with the JPEG start marker FF D8, although a PNG was served, so
		// the picture is re-encoded rather than copied.
		assertArrayEquals(new byte[] { -1, -40 }, Arrays.copyOf(stored.toByteArray(), 2)); // a JPEG
	}

	@Test
	public void downloadInstallRun() throws Exception
	{
		// Only a byte-for-byte match with the downloaded file is checked, so four bytes of a zip
		// header are enough.
		byte[] apk = { 'P', 'K', 3, 4 };
		serve("game.apk", apk);
		// The last three URLs are reports the test expects: base+d by the time installation is
		// offered, base+i and base+r after the package-added broadcast.
		utility().monitorDownloadInstallRun("com.example.game", base + "game.apk", base + "d", base + "i", base + "r");
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

		// Robolectric records started services without running them, so the service is built with
		// the captured intent and started by hand.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		assertTrue(waitFor(() -> shadowOf(service).peekNextStartedActivity() != null));
		Intent install = shadowOf(service).getNextStartedActivity();
		// The download is saved in the service's files folder under the URL's last path segment.
		File file = new File(service.getFilesDir(), "game.apk");
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(server.requests.contains("GET " + base + "d"));

		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		// A launcher activity for the package lets the package manager find a launch intent, which
		// the service starts once the package appears.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		// Idling the main looper delivers the pending broadcast to its receivers.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(waitFor(() -> server.requests.contains("GET " + base + "r")));
		assertTrue(server.requests.contains("GET " + base + "i"));
		assertEquals(main, shadowOf(service).getNextStartedActivity().getComponent());
	}

	@Test
	public void copyTextThenDeleteOldAds() throws Exception
	{
		// robolectric.properties is read from the test classpath, and the returned path points to
		// the copy, whose text proves where it came from.
		String path = utility().copyTextFromJarIntoAssetDir("robolectric.properties", "props.txt");
		assertTrue(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").contains("sdk=35"));
		// The copy is removed, so deleteOldAds clears the folder that copyTextFromJarIntoAssetDir
		// writes into.
		utility().deleteOldAds();
		assertFalse(new File(path).exists());
	}

	// the network bridge

	@Test
	public void networkChange()
	{
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, type, subtype, availability and state; a connected
		// Wi-Fi network reads back as "wifi".
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		RainymoodNetworkController network = (RainymoodNetworkController) bridge("ADSMOGONetwork");
		assertEquals("wifi", network.getNetwork());
		network.startNetworkListener();
		// The broadcast receiver from startNetworkListener runs only when the looper is idled, and
		// it reports a null active network as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertJs("fireChangeEvent({ network: 'offline'});");
	}

	// the sensor bridge

	@Test
	public void tiltShakeHeading()
	{
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// The sensors are added before any listener starts, so the start calls can find them.
		sensors.addSensor(accel);
		sensors.addSensor(magnet);
		RainymoodSensorController sensor = (RainymoodSensorController) bridge("ADSMOGOSensor");

		sensor.startTiltListener();
		send(sensors, accel, 1F, 2F, 9F);
		// Each value is printed with Float's toString, so 1F appears as "1.0".
		assertJs("tilt: { x : \"1.0\", y : \"2.0\", z : \"9.0\"}");
		sensor.stopTiltListener();
		assertTrue(sensors.getListeners().isEmpty());

		sensor.startShakeListener();
		// The first two readings differ by at most 1 on each axis and fire nothing; the jump to 20
		// and -15 fires the shake event.
		send(sensors, accel, 0F, 0F, 9.8F);
		send(sensors, accel, 1F, 1F, 9.8F);
		assertFalse(js().contains("fireShakeEvent"));
		send(sensors, accel, 20F, -15F, 9.8F);
		assertJs("fireShakeEvent();");
		sensor.stopShakeListener();

		sensor.startHeadingListener();
		// With gravity on z and the horizontal field along +x, the test expects a heading of minus
		// pi over two radians, within 0.01.
		send(sensors, accel, 0F, 0F, 9.8F);
		send(sensors, magnet, 30F, 0F, -40F);
		assertEquals(-Math.PI / 2, sensor.getHeading(), 0.01);
		assertTrue(js(), js().startsWith("javascript:window.mogoview.fireChangeEvent({ heading: -"));
		sensor.stopAllListeners();
		assertTrue(sensors.getListeners().isEmpty());
	}

	private static void send(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z)
	{
		// sendSensorEventToListeners calls the listeners on the test thread, so the script is in
		// place as soon as it returns.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z })
			.setTimestamp(System.nanoTime()).build(), sensor);
	}

	// the Parcelables

	@Test
	public void parcelablesRoundTrip()
	{
		Dimensions d = new Dimensions();
		d.x = 1;
		d.height = 250;
		d = Dimensions.CREATOR.createFromParcel(parcel(d));
		// Fields that were never set come back as 0, in the order x, y, width, height.
		assertArrayEquals(new int[] { 1, 0, 0, 250 }, new int[] { d.x, d.y, d.width, d.height });

		Properties p = new Properties();
		p.useBackground = true;
		p.backgroundColor = 0xff00ff;
		p.backgroundOpacity = 0.5F;
		p = Properties.CREATOR.createFromParcel(parcel(p));
		// 0xff00ff prints as 16711935, and isModal, never set, comes back false.
		assertEquals("true 16711935 0.5 false", p.useBackground + " " + p.backgroundColor + " " + p.backgroundOpacity + " " + p.isModal);

		PlayerProperties pp = new PlayerProperties();
		pp.autoPlay = true;
		pp.doLoop = true;
		pp.startStyle = "normal";
		pp.stopStyle = "exit";
		pp = PlayerProperties.CREATOR.createFromParcel(parcel(pp));
		// showControl and audioMuted, never set, come back false, while both strings survive.
		assertEquals("true false true false normal exit", pp.autoPlay + " " + pp.showControl + " " + pp.doLoop + " " + pp.audioMuted
			+ " " + pp.startStyle + " " + pp.stopStyle);
	}

	private static Parcel parcel(android.os.Parcelable value)
	{
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// Rewinding is needed because createFromParcel reads from the current position, which
		// after writing is at the end of the data.
		parcel.setDataPosition(0);
		return parcel;
	}
}
