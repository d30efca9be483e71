// Stand-in for the ad SDK's rewarded-interstitial loader: the same "no ad" answer as ah0.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class jh0 extends ah0 {
    public jh0(Context context, String adUnitId) {
        super(context, adUnitId);
    }
}
