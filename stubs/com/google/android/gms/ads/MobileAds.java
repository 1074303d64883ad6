// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): there is no ad service to set up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // Only logs, where the real SDK sets itself up.
        Log.d("MobileAds", "No ad service: " + applicationCode);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
