/*
 * Stand-in for the Play services LocationServices (not served on Maven Central): the fused
 * location API hands requests on to the platform network provider through the client stand-in.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            // Updates end only at disconnect; the real API also offers removeLocationUpdates.
            client.requestNetworkLocationUpdates(request.getInterval(),
                    new android.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            listener.onLocationChanged(location);
                        }
                    });
        }
    }
}
