/*
 * Returns a latitude and longitude either from the providers' last-known fixes or from live GPS
 * and network updates, blocking the caller for up to ten seconds. getCurrentLocation registers two
 * SingleUpdateListener instances on the main looper, then waits on lock. The first
 * onLocationChanged stores the fix in the static cachedLocation, removes both listeners and
 * notifies the waiter. After any fix, gotFix sends later calls on this instance straight to
 * getLastKnownLocation. Because cachedLocation is static, every instance shares it, and it still
 * holds an earlier fix when a later lookup finds nothing.
 */
package com.meizu.hybrid.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

/**
 * LocationFinder 完全参看 Runtime Permission 保护的 Api
 * 定位前需要检查权限,通常是{@link Manifest.permission#ACCESS_FINE_LOCATION}和 {@link Manifest.permission#ACCESS_COARSE_LOCATION}
 * 如果 targetVersion = 23， 那么定位前一定会检查权限
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class LocationFinder {

    /**
     * Written by getLastKnownLocation and by the listener and never cleared, so it may hold a fix
     * from an earlier call or another instance.
     */
    private static LatLng cachedLocation;

    /**
     * Both are null whenever no request is active, because removeUpdates sets them to null after
     * unregistering.
     */
    private SingleUpdateListener gpsListener, networkListener;

    private LocationManager locationManager;

    private Context context;

    /**
     * A separate monitor from the instance lock that getCurrentLocation holds, so the listener can
     * notify without waiting for that method to return.
     */
    private Object lock;

    /**
     * Once set to true it is never reset for this instance.
     */
    private boolean gotFix = false;

    public LocationFinder(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager)
                this.context.getSystemService(Context.LOCATION_SERVICE);
        this.lock = new Object();
    }

    /**
     * Also calls LocationSwitchHelper.apply before the check, so isLocationEnabled runs it as
     * well.
     */
    public boolean isGpsEnabled() {
        LocationSwitchHelper.apply(this.context);
        return locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled() {
        return locationManager.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The network provider is queried only when GPS reports disabled.
     */
    public boolean isLocationEnabled() {
        return isGpsEnabled() || isNetworkEnabled();
    }

    /**
     * Both requests use zero minimum time and distance and deliver callbacks on the main looper.
     * An IllegalArgumentException on the GPS request is caught so the network request still runs,
     * while one from the network request reaches getCurrentLocation's catch.
     */
    private void requestUpdates() {
        gpsListener = new SingleUpdateListener();
        networkListener = new SingleUpdateListener();

        try {
            this.locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        this.locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0, networkListener, Looper.getMainLooper());
    }

    /**
     * A second call after the listeners are cleared does nothing.
     */
    private void removeUpdates() {
        if (gpsListener != null) {
            this.locationManager.removeUpdates(gpsListener);
            gpsListener = null;
        }
        if (networkListener != null) {
            this.locationManager.removeUpdates(networkListener);
            networkListener = null;
        }
    }

    /**
     * Tries GPS, then network, then passive, and the first non-null fix overwrites cachedLocation.
     * If all are null or a call throws, the earlier cachedLocation is returned unchanged, which
     * may be null.
     */
    @SuppressWarnings("ResourceType")
    public LatLng getLastKnownLocation() {
        try {
            Location fineLocation = this.locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fineLocation != null) {
                log("get location from gps cache:" + fineLocation);
            }

            Location coarseLocation = fineLocation;
            if (coarseLocation == null) {
                coarseLocation = this.locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (coarseLocation != null) {
                    log("get location from network cache:" + coarseLocation);
                }
            }

            Location locationByOthers = coarseLocation;
            if (locationByOthers == null) {
                locationByOthers = this.locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (locationByOthers != null) {
                    log("get location from passive cache:" + locationByOthers);
                }
            }

            if (locationByOthers != null) {
                cachedLocation = new LatLng(locationByOthers.getLatitude(),
                        locationByOthers.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachedLocation;
    }

    /**
     * 调用者需检查权限
     */
    public synchronized LatLng getCurrentLocation() {
        // Stays null if an exception is thrown before any assignment below.
        LatLng loc = null;
        try {
            if (gotFix) {
                loc = getLastKnownLocation();
            } else {
                LocationSwitchHelper.apply(this.context);
                requestUpdates();

                // 等待最长10秒
                synchronized (lock) {
                    // Returns when the listener calls notify or after 10000 ms; an
                    // InterruptedException goes to the catch and leaves loc null.
                    lock.wait(10 * 1000);
                }

                // Without a fix in this call, this can still be a value stored by an earlier call,
                // so the fallback below runs only when no fix was ever cached.
                loc = cachedLocation;

                // 如果本次定位不成功,回退到上次缓存好的位置
                if (loc == null) {
                    loc = getLastKnownLocation();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Listeners are always unregistered, whether the wait timed out, succeeded or threw.
            removeUpdates();
        }

        return loc;
    }

    private class SingleUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            log("get location:" + location);

            gotFix = true;

            cachedLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // The first fix from either provider ends both requests, so the other provider cannot
            // overwrite cachedLocation in this round.
            removeUpdates();
            // Pairs with the apply call that getCurrentLocation makes before requesting updates.
            LocationSwitchHelper.restore(LocationFinder.this.context);

            // notify must be called while holding lock, or it throws IllegalMonitorStateException;
            // it wakes the thread waiting in getCurrentLocation.
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            log("on status change:" + provider + "," + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            log("onProviderEnabled:" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            log("onProviderDisabled:" + provider);
        }
    }

    /**
     * Has an empty body, so every log call discards its message.
     */
    private void log(String message) {
    }

    /**
     * data structure for lat, lng
     */
    public static class LatLng {
        /**
         * Values come directly from Location.getLatitude and Location.getLongitude, with no
         * rounding or conversion.
         */
        public double latitude;

        public double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

}
