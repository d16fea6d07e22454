/*
 * Returns the last GPS fix that the system location service has cached, without requesting a new
 * one. A single lazily created instance holds the LocationManager taken from the application
 * context.
 */
package club.daltelio.baselibrary.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.log.XlogManager;

import com.crashlytics.android.Crashlytics;

public class LocationHelper {

    private static LocationHelper instance;

    private LocationManager locationManager;

    private LocationHelper() {
        locationManager = (LocationManager) BaseApplication.instance.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public Location getLastKnownGpsLocation() {

        Location bestLocation  = null;

        // Needs at least one of the fine or coarse location permissions; with neither granted it
        // returns null before touching the manager.
        if (ActivityCompat.checkSelfPermission(BaseApplication.instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(BaseApplication.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return null;
        }

        try {
            // Null when the GPS provider has no cached fix; an exception is logged to XlogManager
            // and Crashlytics and also yields null.
            bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("gps_get", e.getMessage());
            Crashlytics.logException(e);
        }
        return bestLocation;
    }

}
