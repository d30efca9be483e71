// Stand-in for the ad SDK's load callback: a loader reports a loaded ad or a load error to it.
package adsdk;

import com.google.android.gms.ads.LoadAdError;

public abstract class LoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
