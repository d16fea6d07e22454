/*
 * Supplies the device location for registration and event context, and handles location permission
 * and updates. init stores the context and LocationManager, and getRegistrationContext then builds
 * a string map from a cached fix, filling it from the last known locations when empty.
 * requestLocationUpdates checks the manifest and runtime permission first. It then either launches
 * a permission activity or registers on every provider, and the first update replaces the cache
 * and unregisters all of them.
 */
package com.evdenor.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single-constant enum gives one shared instance, whose cached location is reused across all
 * callers.
 */
enum LocationTracker implements LocationListener, ContextProvider {

    INSTANCE;

    private Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;

    /**
     * Must be called before the other methods. Only getRegistrationContext guards against a
     * missing context, while the rest use mContext or mLocationManager directly.
     */
    void init(Context context) {
        mContext = context;
        Config2.INSTANCE.init(mContext);
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only REGISTER and EVENT receive location data, and every other type gets null.
     */
    @Override
    public Map<String, String> provideContext(EventType eventType) {

        Map<String, String> locationData = null;
        switch (eventType) {
            case REGISTER:
            case EVENT:
                locationData = getRegistrationContext();
                break;
        }

        return locationData;
    }

    @SuppressLint("MissingPermission")
    private Map<String, String> getRegistrationContext() {

        if (mContext == null) {
            Logger2.warn("PIOLocM gRC context is null, call init first.");
            return null;
        }
        // The Config2 flag is checked before any location lookup, so turning it off returns null
        // even when a fix is cached.
        if (!Config2.INSTANCE.isUsingLocationForRegistration()) {
            Logger2.debug("PIOLocM gRC not using location.");
            return null;
        }

        // Once a fix is cached it is returned on every later call. It is replaced only by
        // onLocationChanged, never by a new last-known lookup.
        if (mLocation == null) {
            try {
                // getProviders(false) also lists disabled providers, so each one is asked for its
                // last fix.
                List<String> providers = mLocationManager.getProviders(false);
                if (providers != null) {
                    // The last provider in the list that has a fix decides; a provider
                    // without one leaves mLocation as it is.
                    for (String provider : providers) {
                        Location lastKnown = mLocationManager.getLastKnownLocation(provider);
                        if (lastKnown != null) {
                            mLocation = lastKnown;
                        }
                    }
                }
            } catch (SecurityException se) {
                Logger2.warn("PIOLocM gRC Requested Last Known Location without permission:  " + se.getMessage());
            }
        }

        if (mLocation != null) {
            Map<String, String> locationData = new HashMap<>();
            // Values are turned into strings by concatenation. "lt" is the fix time in
            // milliseconds since the epoch, and "acc" and "alt" are whatever the Location holds,
            // including zero when unset.
            locationData.put("lat", mLocation.getLatitude() + "");
            locationData.put("lon", mLocation.getLongitude() + "");
            locationData.put("acc", mLocation.getAccuracy() + "");
            locationData.put("alt", mLocation.getAltitude() + "");
            locationData.put("lt", mLocation.getTime() + "");

            return locationData;
        } else {
            return null;
        }
    }

    /**
     * On API 23 and above, a location permission must be declared in the manifest and granted at
     * runtime before listening starts. Below 23, listening starts straight away.
     */
    void requestLocationUpdates() {

        Logger2.verbose("PIOLocM sLFLU Android Version: " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //can be coarse or fine AND MUST BE SPECIFIED
            String strLocationPermissionDeclared = getLocationPermissionDeclaredInManifest();

            if (!TextUtils.isEmpty(strLocationPermissionDeclared)) {

                boolean permissionGranted = PushUtils.checkPermission(mContext, strLocationPermissionDeclared);

                if (!permissionGranted) {
                    //do run time permission request
                    Logger2.info("PIOLocM rLU location permission not granted. Requesting permission now...");
                    // Only the permission activity is started here, and listening is not started
                    // afterwards within this method.
                    requestPermission(LocationPermission.getByName(strLocationPermissionDeclared));
                } else {
                    startListeningForLocationUpdate();
                }
            } else {
                Logger2.debug("PIOLocM rLU LOCATION permission not defined in Manifest.");
            }
        } else {
            startListeningForLocationUpdate();
        }
    }

    void requestPermission(LocationPermission locationPermission) {
        Intent permissionsIntent = new Intent(mContext, PIOPermissionsActivity.class);
        // NEW_TASK is needed because the stored context may not be an Activity.
        permissionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionsIntent.putExtra("permission", locationPermission);
        try {
            // If the activity is not declared, the request is only logged, and no updates are
            // registered.
            mContext.startActivity(permissionsIntent);
        } catch (ActivityNotFoundException exp) {
            Logger2.info("PIOLocM rLU Permissions Activity not found:  " + exp.getMessage());
        }
    }

    /**
     * Returns the first location permission in manifest order. With COARSE listed before FINE, for
     * example, COARSE is returned. It returns null when neither is declared, when the context is
     * missing, or when the package lookup fails.
     */
    private String getLocationPermissionDeclaredInManifest() {

        if (mContext == null) {
            Logger2.debug("PIOCU iPD context is null");
            return null;
        }

        String permissionNameToReturn = null;
        PackageManager pckMan = mContext.getPackageManager();
        try {
            String packageName = mContext.getPackageName();
            PackageInfo packageInfo = pckMan.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                String[] requestedPermissions = packageInfo.requestedPermissions;
                PushUtils.dumpArray(requestedPermissions);
                if (requestedPermissions != null && requestedPermissions.length > 0) {
                    for (String strPermission : requestedPermissions) {
                        if (strPermission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            permissionNameToReturn = Manifest.permission.ACCESS_FINE_LOCATION;
                            break;
                        } else if (strPermission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            permissionNameToReturn = Manifest.permission.ACCESS_COARSE_LOCATION;
                            break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException exp) {
            Logger2.error("PIOCU iPD Error listing permissions for package: " + mContext.getPackageName());
            Logger2.error("PIOCU iPD " + exp.getMessage());
        }
        return permissionNameToReturn;
    }

    @SuppressLint("MissingPermission")
    void startListeningForLocationUpdate() {
        try {
            List<String> providers = mLocationManager.getProviders(false);
            if (providers != null) {
                for (String provider : providers) {
                    mLocationManager.requestLocationUpdates(provider, 0, 0f, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException se) {
            Logger2.info("PIOLocM sLFLU Requested location without permission:  " + se.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    void stopListeningForLocationUpdates() {
        // Guards against being called before init.
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(this);
            } catch (IllegalArgumentException iae) {
                Logger2.verbose("PIOLocM stLFLU listener is null");
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger2.info("PIOLocM oLC Location: " + location.toString());
        mLocation = location;
        //to maintain a single location update request only
        stopListeningForLocationUpdates();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
