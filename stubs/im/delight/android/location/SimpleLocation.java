// Stands in for the SimpleLocation tracker of a location library that is not served.
// Reads the platform LocationManager: the newest last known fix of the enabled providers, and
// listens for updates while no fix is known (or always, with keepListening).
package im.delight.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class SimpleLocation {
    private static final String TAG = "SimpleLocation";
    private final LocationManager locationManager;
    private final boolean gpsOnly, networkOnly, keepListening;
    private final long minTime;
    private Location location;
    private boolean listening;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
            if (!keepListening) {
                locationManager.removeUpdates(this);
                listening = false;
            }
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
    };

    /** minTime: least time between updates (ms). The fix is read here, and again by beginUpdates(). */
    public SimpleLocation(Context context, boolean gpsOnly, boolean networkOnly, long minTime, boolean keepListening) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.gpsOnly = gpsOnly;
        this.networkOnly = networkOnly;
        this.minTime = minTime;
        this.keepListening = keepListening;
        beginUpdates();
    }

    /** True once a location is known. */
    public boolean hasLocation() {
        return location != null;
    }

    /** Takes the newest last known location of the enabled providers; listens when useful. */
    public void beginUpdates() {
        if (locationManager == null) {
            return;
        }
        Location newest = null;
        for (String provider : providers()) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "no last location from " + provider + ": " + e);
            }
        }
        // The platform's fix wins unless the listener heard a newer one.
        if (newest != null && (location == null || newest.getTime() >= location.getTime())) {
            location = newest;
        }
        if (!listening && (location == null || keepListening)) {
            for (String provider : providers()) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, minTime, 0f, listener, Looper.getMainLooper());
                        listening = true;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.e(TAG, "no updates from " + provider + ": " + e);
                }
            }
        }
    }

    /** Latitude of the known location, 0 when none. */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    /** Longitude of the known location, 0 when none. */
    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    private String[] providers() {
        if (gpsOnly) {
            return new String[]{LocationManager.GPS_PROVIDER};
        }
        if (networkOnly) {
            return new String[]{LocationManager.NETWORK_PROVIDER};
        }
        return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    }
}
