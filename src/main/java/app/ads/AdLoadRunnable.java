package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.ah0;
import com.google.android.gms.internal.ads.fe0;

import adsdk.AdRequestProvider;

public final class AdLoadRunnable implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequestProvider requestBuilder;
    public final AdLoadTask callback;

    public AdLoadRunnable(Context context, String adUnitId, AdRequestProvider requestProvider, AdLoadTask loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestBuilder = requestProvider;
        this.callback = loadCallback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String str = this.adUnitId;
        AdRequestProvider onAdLoadedCallback = this.requestBuilder;
        AdLoadTask callback = this.callback;
        try {
            new ah0(context, str).d(onAdLoadedCallback.getRequest(), callback);
        } catch (IllegalStateException e) {
            fe0.c(context).b(e, "RewardedAd.load");
        }
    }
}
