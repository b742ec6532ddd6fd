package com.jalvilix.androidsdk.integration.configs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UserInfoConfig {

    public static String TAG = "JalvilixConfig";
    /**
     * Keys map to the strings set so far; a stored value can itself be null, for example a postal
     * code the geocoder did not find.
     */
    private HashMap<JalvilixConfig.UserInfo, String> userInfoMap = new HashMap<>();

    /**
     * Function call to retrieve user info
     * @param key - JalvilixConfig.UserInfo
     * @return - Value corresponding to key
     */
    public String getUserInfo(JalvilixConfig.UserInfo key){
        // Returns null both for an unset key and for a key stored with a null value.
        if(!userInfoMap.containsKey(key)){
            return null;
        }
        return userInfoMap.get(key);
    }

    /**
     * Fills in the user info pertaining to user geo data such as geo Zip, latitude and longitude,
     * when location permission is granted. Please see JalvilixConfig.java for more information.
     * @param context - context of application
     */
    public void populateUserInfo(Context context) {

        if (context == null) {
            AnvtLog.e(TAG, "Context became null");
            return; // Exit the function
        }

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            AnvtLog.e(TAG, "Unable to get location manager. Location service is turned off???");
            return;
        }

        Location gpsLocation = null;

        int fine_location_perm = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse_location_perm = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        // GPS is tried only with fine permission; the network provider is the fallback whenever
        // GPS gives nothing and either permission is granted.
        if (fine_location_perm == PackageManager.PERMISSION_GRANTED || coarse_location_perm == PackageManager.PERMISSION_GRANTED) {
            if (fine_location_perm == PackageManager.PERMISSION_GRANTED) {
                gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (gpsLocation == null) {
                AnvtLog.d(TAG, "Unable to find location using GPS. Trying to use network provider!");
                gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        // Without permission or any cached fix, latitude, longitude and geoZip are all left unset.
        if (gpsLocation == null) {
            AnvtLog.e(TAG, "Unable to determine location. GEO ZIP, GLT GLG would not be computed. !");
            return;
        }

        double lng = gpsLocation.getLongitude();
        double lat = gpsLocation.getLatitude();
        // Coordinates are stored before geocoding, so they stay set even when the postal code
        // lookup fails.
        setUserInfo(JalvilixConfig.UserInfo.latitude, "" + lat);
        setUserInfo(JalvilixConfig.UserInfo.longitude, "" + lng);

        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one address and uses only the first one.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                String geoZip = addresses.get(0).getPostalCode();
                setUserInfo(JalvilixConfig.UserInfo.geoZip, geoZip);
            }
            else {
                AnvtLog.e(TAG, "Unable to set geo zip, no addresses!");
            }
        }
        catch (IOException ioe) {
            AnvtLog.e(TAG, "Unable to set geo zip! " + ioe.getMessage());
        }
    }

    /**
     * Extra user information can be set using this function call.
     * @param key - JalvilixConfig.UserInfo
     * @param value - value of how user info should be.
     */
    public void setUserInfo(JalvilixConfig.UserInfo key, String value){
        userInfoMap.put(key, value);
    }
}
