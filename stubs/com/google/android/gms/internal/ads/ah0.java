// Stand-in for the ad SDK's rewarded-ad loader. There is no ad server: a load answers "no ad"
// unless a test's own call to supplyAd left an ad to deliver.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.AdLoadCallback;

public class ah0 {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static Object suppliedAd;

    public ah0(Context context, String adUnitId) {
    }

    /** For tests only: the next load delivers this ad. */
    public static void supplyAd(Object ad) {
        suppliedAd = ad;
    }

    @SuppressWarnings("unchecked")
    public void d(AdRequest request, AdLoadCallback callback) {
        Object ad = suppliedAd;
        suppliedAd = null;
        if (ad == null) {
            callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show."));
        } else {
            callback.onAdLoaded(ad);
        }
    }
}
