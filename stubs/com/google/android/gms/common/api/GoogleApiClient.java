/*
 * Stand-in for the Play services client (not served on Maven Central). connect() reports
 * connected at once; location updates asked through it go to the platform LocationManager and
 * disconnect() removes them.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes location requests straight to the platform network provider on the main looper and keeps
 * each listener so disconnect() can remove it.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * This stub drops the listener, unlike Play services, which keeps it to report failed
         * connections.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Calls every callback at once with a null hint, while the Play services client connects
     * asynchronously.
     */
    public void connect() {
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnected(null);
        }
    }

    public void disconnect() {
        for (LocationListener listener : locationListeners) {
            locationManager().removeUpdates(listener);
        }
        locationListeners.clear();
    }

    /** Registers a listener for the network provider's locations until disconnect(). */
    public void requestNetworkLocationUpdates(long minTimeMillis, LocationListener listener) {
        locationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMillis, 0,
                listener, Looper.getMainLooper());
        locationListeners.add(listener);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
