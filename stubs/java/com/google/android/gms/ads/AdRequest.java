package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest: an ad service, so a request only carries its flags. */
public class AdRequest {

    public final Boolean childDirected;

    private AdRequest(Boolean childDirected) {
        this.childDirected = childDirected;
    }

    public static class Builder {

        private Boolean childDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(childDirected);
        }
    }
}
