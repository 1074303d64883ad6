// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd (no ad service on this host).
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video ad. No ad service is reachable here, so a load always fails with a network
 * error, which the listener hears on the main thread, and nothing is ever loaded to show.
 */
public class RewardedVideoAd {
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener loadListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadListener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is loaded, so there is nothing to show
    }
}
