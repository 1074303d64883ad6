// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem (no ad service on this host).
package com.google.android.gms.ads.reward;

/** The reward a user earned by watching a rewarded video. */
public interface RewardItem {
}
