// Stand-in for Belbelix's DeviceUtils: the device's last known location, if the app may read it.
package com.belbelix.sdk.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    @SuppressWarnings("MissingPermission")
    public static Location getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }
}
