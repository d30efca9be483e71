// Stand-in for the ad SDK's request accessor, as the rewarded-interstitial loader names it.
package ads;

import com.google.android.gms.ads.AdRequest;

public interface AdRequestProvider {
    AdRequest buildRequest();
}
