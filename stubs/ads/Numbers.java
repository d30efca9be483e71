// Stand-in: the ad SDK's load callback under the name the rewarded-interstitial loader uses.
package ads;

public abstract class Numbers<AdT> extends adsdk.LoadCallback<AdT> {
}
