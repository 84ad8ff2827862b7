package com.melvodor.client.android.service.amap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands navigation over to the installed AMap app through its URI API, or sends the user to the
 * page where the app can be downloaded.
 */
public class AMapService {
    private static final String PACKAGE_NAME = "com.autonavi.minimap";
    private static final String DOWNLOAD_URL = "https://wap.amap.com/";

    /**
     * True when the AMap app is installed.
     */
    public static boolean isInstalled(PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the AMap app's download page in the browser.
     */
    public static void routeToDownloadPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL));
        context.startActivity(intent);
    }

    /**
     * Opens the AMap app planning a route from the current position to the destination, travelling
     * by kind. sourceApplication names the calling app to AMap; the coordinates are passed as given.
     */
    public static void openMapAndRoute(Context context, String sourceApplication, String destinationName,
                                       String destinationLat, String destinationLng, RouteKind kind) {
        String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(sourceApplication)
                + "&dlat=" + destinationLat
                + "&dlon=" + destinationLng
                + "&dname=" + Uri.encode(destinationName)
                + "&dev=0"
                + "&t=" + kind.getValue();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(PACKAGE_NAME);
        context.startActivity(intent);
    }
}
