/*
 * Connects ShowAdsFragment's two view fields to views inside the inflated layout, and clears them
 * again. The constructor looks up each view by id and casts it to the field's type, failing if
 * either is absent. unbind nulls the fields and may succeed only once.
 */
package ca.lannorel.mailinglist.ads;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

import com.google.android.gms.ads.AdView;

public class ShowAdsFragment_ViewBinding implements Unbinder {
  private ShowAdsFragment target;

  public ShowAdsFragment_ViewBinding(ShowAdsFragment target, View source) {
    this.target = target;

    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.adsLinearLayout, "field 'mLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ShowAdsFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be cleared
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdView = null;
    target.mLinearLayout = null;
  }
}
