/*
 * Started service that downloads an APK from the mogo_link extra into the app's files directory,
 * reports the durl URL and opens the system installer. It registers a package-added receiver once;
 * when the package named by pkg is installed, it reports iurl, launches that app, reports rurl and
 * stops. Each start overwrites pkg, iurl and rurl, so only the latest request's package is
 * watched. Network work runs on new threads, never the main thread.
 */
package me.garrorio.rainymood.controller.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.garrorio.rainymood.controller.RainymoodNetWorkHelper;
import me.garrorio.rainymood.util.L;

public class UpdateService extends Service {
    private String pkg;
    private String iurl;
    private String rurl;
    private boolean registered;

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a package: URI the scheme-specific part is the package name; broadcasts for
            // other packages are ignored, and the receiver stays registered.
            if (intent.getData() == null || !intent.getData().getSchemeSpecificPart().equals(pkg)) {
                return;
            }
            // Unregistered before the reports start, so a second broadcast for the package cannot
            // report twice.
            unregisterReceiver(this);
            registered = false;
            new Thread(() -> {
                report(iurl);
                Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launch);
                }
                report(rurl);
                stopSelf();
            }).start();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final String link = intent.getStringExtra("mogo_link");
        final String durl = intent.getStringExtra("durl");
        pkg = intent.getStringExtra("pkg");
        iurl = intent.getStringExtra("iurl");
        rurl = intent.getStringExtra("rurl");
        // Repeated starts share one registration; the flag is reset once the install has been
        // seen.
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(installReceiver, filter);
            registered = true;
        }
        new Thread(() -> downloadAndInstall(link, durl)).start();
        return START_NOT_STICKY;
    }

    private void downloadAndInstall(String link, String durl) {
        try {
            // The file is named after the link's last path segment, so a link ending in app-1.apk
            // gives files/app-1.apk, and an earlier file of that name is overwritten.
            File apk = new File(getFilesDir(), Uri.parse(link).getLastPathSegment());
            try (OutputStream out = new FileOutputStream(apk)) {
                // A non-200 answer becomes an IOException, so durl is reported and the installer
                // opened only after a full download.
                if (!new RainymoodNetWorkHelper().download(link, out)) {
                    throw new IOException("no file at " + link);
                }
            }
            L.i("Rainymood SDK", "UpdateService downloaded " + apk);
            report(durl);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        } catch (Exception e) {
            L.e("Rainymood SDK", "UpdateService download failed: " + e.getMessage());
        }
    }

    /**
     * A GET whose result is dropped: null or empty URLs are skipped, and neither the status code
     * nor any error is passed on.
     */
    private static void report(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            new RainymoodNetWorkHelper().getStatusCodeByGetType(url);
        } catch (Exception e) {
            L.e("Rainymood SDK", "UpdateService report failed: " + e.getMessage());
        }
    }
}
