// Stand-in for the ad SDK's AdRequest (the SDK is not served and there is no ad server here).
package com.google.android.gms.ads;

/** An ad request; it serves both request accessors that the loaders read. */
public class AdRequest implements adsdk.AdRequestProvider, ads.AdRequestProvider {
    @Override
    public AdRequest getRequest() {
        return this;
    }

    @Override
    public AdRequest buildRequest() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
