/*
 * Shows a banner ad, or collapses the ad area for users who have an ad-free status. The ad-free
 * status is read through SharedPrefs. onCreateView inflates the layout and binds the container and
 * banner views through ButterKnife. onViewCreated then works out the premium flag and calls
 * loadAds, so the bound views already exist when loadAds touches them. A non-premium user gets an
 * initialized ads SDK and a banner request; a premium user gets no request.
 */
package ca.lannorel.mailinglist.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.util.SharedPrefs;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ShowAdsFragment extends Fragment
{
    private final String TAG = "ShowAdsFragment";
    @BindView(R.id.adsLinearLayout) LinearLayout mLinearLayout;
    @BindView(R.id.adView) AdView mAdView;
    private SharedPreferences preferences;
    private boolean isPremium;

    public ShowAdsFragment()
    {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences(getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_show_ads, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Either ad-free flag is enough to count as premium; only when both are false is an ad
        // requested.
        isPremium = SharedPrefs.isAdFree(getContext()) || SharedPrefs.isAdFreeActive(getContext());
        loadAds();
    }

    private void loadAds()
    {
        if (!isPremium)
        {
            // The SDK is initialized with the banner ad unit id string before the first request on
            // this view.
            MobileAds.initialize(getContext(), getString(R.string.banner_ad_unit_id));
            // Requests from the devices registered with addTestDevice receive test ads rather than
            // live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("ECD861AE47402BEF0741C9F4E7DC021D")
                    .build();
            mAdView.loadAd(adRequest);
        }
        else
        {
            // Premium users skip the request entirely; instead the container's layout height is
            // set to zero.
            ViewGroup.LayoutParams params = mLinearLayout.getLayoutParams();
            params.height = 0;
        }
    }
}
