// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): no ad service here, so the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * There is no ad service to ask, so nothing is shown.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
