/*
 * Receives location updates and keeps MainActivity.currentBestLocation and MainActivity.loc_point
 * on the best fix seen so far; GMapsActivity later uses that fix as the route origin.
 * onLocationChanged asks isBetterLocation, which compares the new fix with the stored one by age
 * first, then accuracy, then provider. The provider status callbacks do nothing.
 */
package com.ralsadex.pedidosmovilesrest;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

public class GeoUpdateHandler implements LocationListener {

   @Override
   public void onLocationChanged(Location location) {
        if (isBetterLocation(location)) {
        	MainActivity.currentBestLocation = location;
        	// loc_point is rebuilt from the same fix, so both shared fields always describe one
        	// location.
        	MainActivity.loc_point = new LatLng(MainActivity.currentBestLocation.getLatitude(),MainActivity.currentBestLocation.getLongitude()); 
        }
    }
    
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    protected boolean isBetterLocation(Location location) 
    {
        if (MainActivity.currentBestLocation == null)
        {
            // A new location is always better than no location
            return true;
        }

       // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - MainActivity.currentBestLocation.getTime();
        // A positive delta means the new fix is newer. A fix more than MIN_TIME newer wins
        // outright and one more than MIN_TIME older loses outright; only fixes within that window
        // reach the accuracy checks.
        boolean isSignificantlyNewer = timeDelta > MainActivity.MIN_TIME;
        boolean isSignificantlyOlder = timeDelta < -MainActivity.MIN_TIME;
        boolean isNewer = timeDelta > 0;

        // If it's been more than MIN_TIME since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
          // If the new location is more than MIN_TIME older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

       // Check whether the new location fix is more or less accurate
             int accuracyDelta = (int) (location.getAccuracy() - MainActivity.currentBestLocation.getAccuracy());
             boolean isLessAccurate = accuracyDelta > 0;
             boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

          // Check if the old and new location are from the same provider
             boolean isFromSameProvider = isSameProvider(location.getProvider(),
                     MainActivity.currentBestLocation.getProvider());

       // Determine location quality using a combination of timeliness and accuracy
             if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	}
