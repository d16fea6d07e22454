/*
 * Gets one location for a caller and reports it through LocationCallback with a result code: 0
 * with a location, 1 when permission or a fix is missing, and 2 when the timeout fires first.
 * requestLocation checks or requests fine-location permission. requestLocationUpdates then
 * schedules the timeout and tries saved coordinates, then the last known network and GPS fixes.
 * Every path ends in notifyListener, whose resolved flag lets only the first report through.
 */
package club.daltelio.system

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.PermissionChecker
import club.daltelio.R
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.utils.SpHelper
import club.daltelio.baselibrary.utils.TaskRunner
import java.util.concurrent.TimeUnit

class LocationFetcher : LocationListener {
    /**
     * This is replaced on each requestLocation call, so the latest caller receives the single
     * report.
     */
    private var listener: LocationCallback? = null

    @Volatile
    private var resolved = false

    fun requestLocation(activity: Activity, timeout: Int, listener: LocationCallback) {
        this.listener = listener

        // Before Android M the permission is granted at install time, so a plain check is enough;
        // from M on it is requested at runtime.
        val permissionGranted = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED
        } else {
            // The runtime request answers asynchronously, so this branch returns and the
            // subscriber carries the flow on.
            com.tbruyelle.rxpermissions2.RxPermissions(activity).requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe({ permission ->
                                when {
                                    permission.granted -> requestLocationUpdates(activity, timeout)
                                    // When permission is denied but a rationale may still be
                                    // shown, a non-cancelable dialog offers to open the app
                                    // settings. Code 1 is reported at once, without waiting for
                                    // the user's choice.
                                    permission.shouldShowRequestPermissionRationale -> {
                                        // Offer to open the app settings so location can be enabled there
                                        val builder = AlertDialog.Builder(activity)
                                        builder.setMessage(R.string.location_guide)
                                        builder.setCancelable(false)
                                        builder.setPositiveButton(R.string.open_settings) { di, _ ->
                                            di.dismiss()
                                            SettingsOpener.openAppSettings(activity)
                                        }
                                        builder.setNegativeButton(R.string.update_cancel, DismissOnClickListener)
                                        builder.show()

                                        notifyListener(1, null)
                                    }
                                    else -> notifyListener(1, null)
                                }
                            }, LocationErrorIgnorer)
            return
        }

        if (permissionGranted) {
            requestLocationUpdates(activity, timeout)
        } else {
            // Before M and without the permission, the user is sent to app settings and failure is
            // reported straight away.
            SettingsOpener.openAppSettings(activity)
            notifyListener(1, null)
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(activity: Activity, timeout: Int) {
        // The timeout is scheduled before any lookup. If a result is reported first, the later
        // code 2 is swallowed by notifyListener.
        scheduleTimeout(timeout)

        // Coordinates saved in preferences take precedence over the providers. Both must be
        // non-zero, since 0 is the default for a missing key; a longitude of 116.4 with latitude 0
        // counts as absent.
        val longitude = SpHelper.getItemPrefs().getFloat("longitude", 0f)
        val latitude = SpHelper.getItemPrefs().getFloat("latitude", 0f)
        if (longitude != 0f && latitude != 0f) {
            // The saved coordinates are wrapped in a Location tagged with the "gps" provider name.
            val location = Location("gps")
            location.longitude = longitude.toDouble()
            location.latitude = latitude.toDouble()
            notifyListener(0, location)
            return
        }

        var lastLocation: Location? = null
        try {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetWorkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // With both providers disabled no lookup happens, and code 1 is reported below.
            if (isNetWorkProviderEnabled || isGPSProviderEnabled) {
                if (isNetWorkProviderEnabled) {
                    // Updates every 60 s or 10 m. The callbacks do nothing and the updates are
                    // removed once the last-known fixes are read, so only those are reported.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10f, this)
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
                if (isGPSProviderEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 10f, this)
                    // A non-null GPS fix replaces the network fix, so GPS wins when both exist.
                    val loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    if (loc != null) {
                        lastLocation = loc
                    }
                }
                locationManager.removeUpdates(this)
            }
        } catch (e: Exception) {
            XlogManager.logInfo("gps_request", e.message)
            e.printStackTrace()
        }

        val lastCode = if (lastLocation == null) 1 else 0
        notifyListener(lastCode, lastLocation)
    }

    override fun onLocationChanged(location: Location) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    /**
     * Schedules a code-2 report through TaskRunner, with the timeout given in seconds.
     */
    private fun scheduleTimeout(timeout: Int) {
        TaskRunner.runNowOrPostDelayed(Runnable { notifyListener(2, null) }, timeout.toLong(), TimeUnit.SECONDS)
    }

    /**
     * The first call wins: later calls return without reaching the listener, and a null listener
     * receives nothing.
     */
    private fun notifyListener(
            code: Int,
            location: Location?
    ) {
        if (resolved) {
            return
        }
        resolved = true

        listener?.onLocation(code, location)
    }

    /**
     * Receives the result code, with a non-null location exactly when the code is 0.
     */
    interface LocationCallback {
        fun onLocation(
                code: Int,
                location: Location?
        )
    }

    companion object
}
