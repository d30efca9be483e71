/*
 * Fixes AdLoadCallback's type to RewardedAd for rewarded ad loads.
 */
package app.ads;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
