// Stand-in for the ad SDK's RewardedAd. load hands the request to app.ads.AdLoadRunnable on the
// main thread; show grants the reward at once, as if the user watched the ad to its end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import app.ads.AdLoadRunnable;
import app.ads.RewardedAdLoadCallback;

public class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new AdLoadRunnable(context, adUnitId, request, callback));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(new RewardItem());
    }
}
