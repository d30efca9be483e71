// Stand-in for the ad SDK's request accessor, as the rewarded loader names it.
package adsdk;

import com.google.android.gms.ads.AdRequest;

public interface AdRequestProvider {
    AdRequest getRequest();
}
