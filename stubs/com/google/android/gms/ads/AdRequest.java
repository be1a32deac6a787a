package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad service's request, which no registry here serves. The ad service is not
 * rebuilt: a request carries nothing.
 */
public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
