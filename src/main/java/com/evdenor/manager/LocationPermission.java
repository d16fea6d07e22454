/*
 * Lists two location permissions, each pairing a numeric code, an Android permission name and a
 * key string. getByName finds the constant for a given permission name.
 */
package com.evdenor.manager;

import android.text.TextUtils;

public enum  LocationPermission {

    LOCATION_FINE(1, "android.permission.ACCESS_FINE_LOCATION","PERMISSION_FINE_LOCATION_REQUESTED"),
    LOCATION_COARSE(2, "android.permission.ACCESS_COARSE_LOCATION","PERMISSION_COARSe_LOCATION_REQUESTED");


    private final int code;
    private final String name;
    private final String key;

    LocationPermission(int code, String name, String key) {
        this.code = code;
        this.name = name;
        this.key = key;
    }

    /**
     * Looks up a permission by its Android permission name, ignoring case.
     */
    static LocationPermission getByName(String permissionName){
        // A null or empty name, or one with no match, returns null. Case is ignored, so
        // "android.permission.access_fine_location" returns LOCATION_FINE.
        if(!TextUtils.isEmpty(permissionName)){
            for(LocationPermission locationPermission : LocationPermission.values()){
                if(permissionName.equalsIgnoreCase(locationPermission.getName())){
                    return locationPermission;
                }
            }
        }
        return null;
    }


    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

}
