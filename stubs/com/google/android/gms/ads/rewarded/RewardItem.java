// Stand-in for the ad SDK's RewardItem: the reward that a watched ad grants.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
