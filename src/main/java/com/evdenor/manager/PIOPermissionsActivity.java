/*
 * Asks only on the first creation, so a recreation (for example a rotation while the system dialog
 * is up) does not ask again. The result callback starts location updates on a grant and finishes
 * the activity in every case.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * A screen without content that asks the user for the location permission in its "permission"
 * extra ({@link LocationPermission}), records in the SDK store that it was asked (under the
 * permission's key), starts the location updates when it is granted, and closes.
 */
public class PIOPermissionsActivity extends Activity {

    private LocationPermission mPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermission = (LocationPermission) getIntent().getSerializableExtra("permission");
        // Without a permission there is nothing to ask, and the result callback would dereference
        // a null mPermission.
        if (mPermission == null) {
            Logger2.warn("PIOPA oC no permission to request");
            finish();
            return;
        }
        if (savedInstanceState == null) {
            // The flag is stored before the request, so it records that the user was asked even if
            // the activity ends before an answer arrives.
            new StorageManager(this).putBoolean(mPermission.getKey(), true);
            ActivityCompat.requestPermissions(this, new String[]{mPermission.getName()}, mPermission.getCode());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (an interrupted request) or a different request code is handled as
        // a denial.
        if (requestCode == mPermission.getCode() && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger2.info("PIOPA oRPR " + mPermission.getName() + " granted");
            LocationTracker.INSTANCE.startListeningForLocationUpdate();
        } else {
            Logger2.info("PIOPA oRPR " + mPermission.getName() + " denied");
        }
        finish();
    }
}
