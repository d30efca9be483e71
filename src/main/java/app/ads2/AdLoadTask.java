/*
 * Runnable that carries a context, an ad unit id, a request provider and a rewarded interstitial
 * load callback, and starts the load with them when run.
 */
package app.ads2;

import android.content.Context;

import com.google.android.gms.internal.ads.fe0;
import com.google.android.gms.internal.ads.jh0;

import ads.AdRequestProvider;

public final class AdLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequestProvider requestFactory;
    public final RewardedInterstitialAdLoadCallback callback;

    public AdLoadTask(Context context, String adUnitId,
                      AdRequestProvider requestFactory, RewardedInterstitialAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestFactory = requestFactory;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // The request is built only when run executes; an IllegalStateException from building
            // it or starting the load is reported under the tag "RewardedInterstitialAd.load" and
            // does not leave run.
            new jh0(context, adUnitId).d(requestFactory.buildRequest(), callback);
        } catch (IllegalStateException e) {
            fe0.c(context).b(e, "RewardedInterstitialAd.load");
        }
    }
}
