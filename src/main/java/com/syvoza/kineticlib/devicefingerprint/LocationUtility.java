/*
 * Holds one process-wide LocationManager wrapper that answers position queries for a chosen
 * provider. The first getInstance call fixes the context and the initial provider. startUpdates
 * registers a listener that stores each new fix, getLocation reads the provider's last known
 * location, and removeUpdates unregisters the listener. startUpdates and removeUpdates return
 * quietly without coarse location permission, while getLocation checks that permission only while
 * no location is stored.
 */
package com.syvoza.kineticlib.devicefingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public final class LocationUtility {

    private Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;
    private String mProvider;
    private static final long LOCATION_UPDATES_MIN_TIME_INTERVAL = 1000 * 60 * 2; // 2 minutes
    private static final float LOCATION_UPDATES_MIN_DISTANCE_CHANGE = 1000; //1000m change
    private static LocationUtility mLocationUtility = null;

    private LocationUtility(){};

    /**
     * Later calls return the existing instance and ignore both arguments, so changing the provider
     * needs startUpdates(String) or getLocation(String).
     */
    public static LocationUtility getInstance(Context cxt, String provider){
        if(mLocationUtility==null){
            mLocationUtility = new LocationUtility(cxt, provider);
        }
        return mLocationUtility;
    }


    private LocationUtility(Context cxt, String provider) {
        // Keeps the application context rather than the caller's, since the instance lives as long
        // as the process.
        mContext = cxt.getApplicationContext();
        mProvider = provider;
        mLocationManager = (LocationManager) cxt.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void startUpdates(String provider){
        setProvider(provider);
        startUpdates();
    }

    public void startUpdates() {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                // Uses the provider current at the time of the call; the listener then writes each
                // fix into mLocation until removeUpdates is called.
                mLocationManager.requestLocationUpdates(getProvider(), LOCATION_UPDATES_MIN_TIME_INTERVAL,
                        LOCATION_UPDATES_MIN_DISTANCE_CHANGE, sLocationListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only onLocationChanged acts; status and provider changes are ignored.
     */
    private LocationListener sLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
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

    public Location getLocation(String provider) {
        setProvider(provider);
        return getLocation();
    }

    public Location getLocation() {

        // Permission is checked only while no location is stored; once one is stored, the lookup
        // below runs without this check.
        if (mLocation == null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return null;
            }
        }
        // Replaces any fix stored by the listener with the provider's last known location, which
        // can be null when the provider has no fix yet.
        mLocation = mLocationManager.getLastKnownLocation(getProvider());
        return mLocation;
    }

    public void removeUpdates() {
        if (mLocationManager != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLocationManager.removeUpdates(sLocationListener);
        }
    }

    /**
     * Accepts only "gps" or "network"; any other string leaves the provider unchanged, and null
     * throws a NullPointerException.
     */
    private void setProvider(String provider){
        if(provider.equals("gps")){
            mProvider = LocationManager.GPS_PROVIDER;
        }else if(provider.equals("network")){
            mProvider = LocationManager.NETWORK_PROVIDER;
        }
    }

    private String getProvider(){
        return mProvider;
    }
}
