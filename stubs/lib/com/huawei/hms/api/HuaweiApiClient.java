/*
 * Stand-in for com.huawei.hms.api.HuaweiApiClient of Huawei Mobile Services push, which no package
 * registry serves. Written from its caller (push/bean/HuaweiBean). The client never connects:
 * connect() reports SERVICE_MISSING to the connection-failed listener.
 */
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Never connects: connect passes SERVICE_MISSING to the failed listener, unlike Huawei Mobile
 * Services, which binds to its service and calls onConnected.
 */
public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<String> apis = new ArrayList<>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** @param api an API name such as HuaweiPush.PUSH_API */
        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /**
         * Keeps only the failed listener; added APIs and connection callbacks are dropped.
         */
        public HuaweiApiClient build() {
            return new HuaweiApiClient(failedListener);
        }
    }

    private final OnConnectionFailedListener failedListener;

    private HuaweiApiClient(OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void connect(Activity activity) {
        if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public boolean isConnecting() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }
}
