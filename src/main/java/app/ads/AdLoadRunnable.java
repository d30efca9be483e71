/*
 * Runnable that holds a context, ad unit id, request provider and rewarded load callback, and on
 * run gets a request from the provider and passes it with the callback to d on a new ah0 built
 * from the context and ad unit id.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.ah0;
import com.google.android.gms.internal.ads.fe0;

import adsdk.AdRequestProvider;

public final class AdLoadRunnable implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequestProvider requestProvider;
    public final RewardedAdLoadCallback callback;

    public AdLoadRunnable(Context context, String adUnitId, AdRequestProvider requestProvider, RewardedAdLoadCallback loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestProvider = requestProvider;
        this.callback = loadCallback;
    }

    @Override
    public final void run() {
        try {
            new ah0(context, adUnitId).d(requestProvider.getRequest(), callback);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the load is not rethrown; it goes to the object fe0.c
            // returns for the context, tagged "RewardedAd.load".
            fe0.c(context).b(e, "RewardedAd.load");
        }
    }
}
