package app.ads2;

import com.google.android.gms.ads.AdLoadCallback;

//Used by AdLoadTask
public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback {

}
