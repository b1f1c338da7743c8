package com.google.android.gms.ads;

import java.util.List;

/**
 * Stand-in for the AdMob request settings (not the real library): with no ad service, the test
 * device list has no use and is not kept.
 */
public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
