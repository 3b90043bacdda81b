/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services base, a client of
 * the Google Play services app that cannot run here): connects to the platform services behind its
 * APIs instead (LocationServices.API: the LocationManager), telling its listeners on the main
 * thread, as the real client does.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) throw new IllegalStateException("must call addApi() to add at least one API");
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Context context;
    private final Builder builder;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.builder = builder;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) return;
                int error = ConnectionResult.SUCCESS;
                // Only LocationServices.API is checked, by whether a location service exists; any
                // other API added connects with no check at all, and SERVICE_MISSING is the one
                // error this stub can report.
                if (builder.apis.contains(LocationServices.API) && context.getSystemService(Context.LOCATION_SERVICE) == null) {
                    error = ConnectionResult.SERVICE_MISSING;
                }
                if (error == ConnectionResult.SUCCESS) {
                    state = CONNECTED;
                    for (ConnectionCallbacks c : new ArrayList<>(builder.callbacks)) c.onConnected(null);
                } else {
                    state = DISCONNECTED;
                    ConnectionResult result = new ConnectionResult(error);
                    for (OnConnectionFailedListener l : new ArrayList<>(builder.failedListeners)) l.onConnectionFailed(result);
                }
            }
        });
    }

    /** Location updates requested through this client stop with it. */
    public void disconnect() {
        // Only the state is reset, so a connect whose posted task has not run yet is dropped by
        // that task's state check.
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }
}
