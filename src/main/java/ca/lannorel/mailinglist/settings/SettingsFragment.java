/*
 * Runs the settings screen with three features: a premium in-app purchase, a password toggle, and
 * a rewarded video that hides ads for twelve hours. A premium click goes through
 * startPurchaseFlow, startBilling, the helper's asynchronous setup, queryPurchase and the host
 * activity's launchPurchase. The purchase result comes back through onActivityResult to the helper
 * and then to the purchase listener, which calls enablePremium or disablePremium. A reward click
 * shows progressDialog and loads an ad, and this fragment's ad callbacks then show it and, on
 * reward, extend the stored ad-free end time. The host activity must be a ManageListActivity
 * because several methods cast getActivity() to it.
 */
package ca.lannorel.mailinglist.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.inAppBilling.BillingHelper;
import ca.lannorel.mailinglist.inAppBilling.IabResult;
import ca.lannorel.mailinglist.inAppBilling.Inventory;
import ca.lannorel.mailinglist.inAppBilling.Purchase;
import ca.lannorel.mailinglist.inAppBilling.SkuDetails;
import ca.lannorel.mailinglist.manageList.ManageListActivity;
import ca.lannorel.mailinglist.util.SharedPrefs;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends PreferenceFragmentCompat implements com.google.android.gms.ads.reward.RewardedVideoAdListener {
    private final String tag = "SettingsFragment";

    /**
     * A private preference file opened in onCreate. It holds the saved password and the
     * premium-enabled flag written by enablePremium.
     */
    private SharedPreferences preferences;
    /**
     * These are the product ids the purchase listener recognises. Only PREMIUM_KEY is passed in
     * when a purchase starts here.
     */
    private final String ADFREE_KEY = "ad_free_mode";
    private final String PREMIUM_KEY = "premium";
    private final int REQUEST_CODE = 7;

    private Preference rewardPreference;
    private Preference premiumPreference;
    private CheckBoxPreference passwordPreference;
    private EditText passwordText;
    private EditText passwordTextReenter;
    /**
     * Shared by the reward and purchase flows. Each click builds a new dialog into this field, and
     * the later callbacks dismiss whichever dialog is current.
     */
    private MaterialDialog progressDialog;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * Created by startBilling and disposed and nulled in onDestroyView, so it exists only between
     * those two calls.
     */
    private BillingHelper billingHelper;
    /**
     * Default values for analytics, replaced by the SKU details once queryPurchase receives them.
     * startPurchaseFlow logs whatever values are current at that moment.
     */
    private String price = "$1.99";
    private String currency = "USD";

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Builds the preference tree from XML. The framework calls this from super.onCreate.
        setPreferencesFromResource(R.xml.preferences, s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because it builds the preference tree that the findPreference calls
        // below search. Those lookups would otherwise return null.
        super.onCreate(savedInstanceState);

        // Get the preferences
        preferences = this.getActivity()
                .getSharedPreferences(getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);

        // Get the premium mode preference
        premiumPreference = findPreference(getString(R.string.preference_premium_mode_key));

        // Get the password preference
        passwordPreference = (CheckBoxPreference) findPreference(getString(R.string.preference_password_enabled));

        // Get the reward preference and show the current premium state
        rewardPreference = findPreference(getString(R.string.preference_reward_adfree_key));
        // When ads are already removed, enablePremium greys out both upgrade options. Its own
        // isAdFree check then skips writing the flag and showing the restart dialog.
        if (SharedPrefs.isAdFree(getContext())) {
            enablePremium();
        } else {
            disablePremium();
        }
        updateAdStatus();

        // Start the purchase flow when the premium preference is clicked
        premiumPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // 10003 is the request code carried through launchPurchase and back into
                // onActivityResult, where the helper matches it.
                startPurchaseFlow(PREMIUM_KEY, 10003);
                return true;
            }
        });

        // Set listener for when password preference is checked
        passwordPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Unchecking clears the password flag at once. Checking opens the dialog, whose
                // Cancel and dismiss handlers uncheck the box again if no password is saved.
                // Returning true in both cases lets the checkbox change.
                if (!(Boolean) newValue) {
                    SharedPrefs.setPasswordEnabled(getContext(), false);
                    getActivity().invalidateOptionsMenu();
                    return true;
                }

                showPasswordDialog();
                return true;
            }
        });

        // Set listener for the reward preference button
        rewardPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Display a progress dialog so the user knows something is happening
                progressDialog = new MaterialDialog.Builder(getActivity())
                        .title("Loading")
                        .content("Please wait")
                        .progress(true, 0).show();

                // The progress dialog stays up until onRewardedVideoAdFailedToLoad or
                // showRewardedAd dismisses it.
                loadRewardedAd();
                return true;
            }
        });
    }

    private void loadRewardedAd() {
        // Setup reward ad
        MobileAds.initialize(getActivity(),
                getString(R.string.admob_app_id));

        rewardedAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        // Registering this fragment routes every ad callback below to it. onDestroyView clears the
        // registration.
        rewardedAd.setRewardedVideoAdListener(this);

        try {
            requestRewardedVideo();
        } catch (Exception e) {
            // An exception thrown while requesting the ad is only logged.
            Log.e(tag, "Error loading ad");
        }
    }

    private void requestRewardedVideo() {
        rewardedAd.loadAd(getString(R.string.admob_settings_rewarded_video_id), new AdRequest.Builder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) {
            // With no helper, one is created for PREMIUM_KEY with the incoming request code, which
            // also starts its setup. This means handleActivityResult below is never called on
            // null.
            startBilling(PREMIUM_KEY, requestCode);
        }

        // Pass data to helper if it's set up, otherwise, to super as usual
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);

            Log.d(tag, "onActivityResult: " + requestCode + ", " + resultCode + " data:" + data);
        } else {
            Log.d(tag, "onActivityResult handled by mIabHelper");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (billingHelper != null) {
            // Disposing and nulling the helper means the next purchase or activity result builds a
            // fresh one.
            billingHelper.dispose();
            billingHelper = null;
        }
        if (rewardedAd != null) {
            // Clearing the listener stops ad callbacks from reaching a fragment whose view is
            // gone.
            rewardedAd.setRewardedVideoAdListener(null);
        }
    }

    /**
     * Each call replaces billingHelper with a new instance, and setup finishes asynchronously.
     * Success enables the premium option and continues to queryPurchase with the same product and
     * request code. Failure only disables the option.
     */
    private void startBilling(final String productId, final int requestCode) {
        // Initialize billing
        billingHelper = new BillingHelper(getContext(),
                getString(R.string.iab_base64_key));

        // Start setup. Logic continues at onIabSetupFinished()
        billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // oops, problem with in-app billing
                    Log.d(tag, "In app billing setup failed: " + result);
                    premiumPreference.setEnabled(false);
                } else {
                    // Billing is set up, query the product and start the purchase
                    Log.d(tag, "In app billing setup finished");

                    // Enable billing feature
                    premiumPreference.setEnabled(true);
                    queryPurchase(productId, requestCode);
                }
            }
        });
    }

    private void showPasswordDialog() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        final View layout = this.getActivity().getLayoutInflater().inflate(R.layout.preference_password_dialog, null);

        // Kept in fields so the positive-button handler can read both entries after the dialog is
        // shown.
        passwordText = (EditText) layout.findViewById(R.id.passwordText);
        passwordTextReenter = (EditText) layout.findViewById(R.id.passwordTextReenter);

        builder.setView(layout);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing here because we override this button later to change the close behaviour
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel mark password as disabled and toggle the preference
                passwordPreference.setChecked(false);
                // Cancel unchecks the box and clears the flag itself, because the checkbox was
                // already checked when onPreferenceChange returned true.
                SharedPrefs.setPasswordEnabled(getContext(), false);
                getActivity().invalidateOptionsMenu();

                dialog.dismiss();
            }
        });
        // Runs on any close, including Back, taps outside the dialog, and the dismiss after a
        // saved password. The box is unchecked only when the stored flag is still false.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Ensure passwordPreference matches mark password as disabled
                if (!SharedPrefs.isPasswordEnabled(getContext())) {
                    passwordPreference.setChecked(false);
                }
                getActivity().invalidateOptionsMenu();

                dialog.dismiss();
            }
        });

        final android.support.v7.app.AlertDialog dialog = builder.create();
        // getButton returns the positive button only once the dialog is shown, so the real handler
        // is attached after this call.
        dialog.show();
        // Replacing the default click keeps the dialog open on validation errors. It closes only
        // through dialog.dismiss after a successful save.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogClosed) {
                // Check both fields contain text
                if (passwordText.getText().toString().isEmpty() ||
                        passwordTextReenter.getText().toString().isEmpty()) {
                    // Entering "abc" with an empty second field gives this message, while "abc"
                    // and "abd" give the mismatch message. In both cases nothing is saved.
                    Toast.makeText(getContext(), "Error: Please fill both fields", Toast.LENGTH_SHORT).show();

                    // Verify passwords match
                } else if (!passwordText.getText().toString().equals(passwordTextReenter.getText().toString())) {
                    Toast.makeText(getContext(), "Error: Passwords don't match", Toast.LENGTH_SHORT).show();

                } else {
                    // Password is fine, mark enabled and set the password in the saved preferences
                    SharedPrefs.setPasswordEnabled(getContext(), true);
                    // Read only to log whether a password already existed. The new password
                    // overwrites it either way.
                    String oldPass = preferences.getString(getString(R.string.shared_preference_add_entry_password), null);
                    preferences.edit()
                            .putString(getString(R.string.shared_preference_add_entry_password),
                                    passwordText.getText().toString()).apply();
                    // Only whether a password was set is logged, never the password text.
                    Log.d(tag, "Existing password: " + (oldPass != null ? "set" : "not set")
                            + ", new password saved");
                    Toast.makeText(getContext(), "Password has been enabled", Toast.LENGTH_SHORT).show();

                    getActivity().invalidateOptionsMenu();
                    dialog.dismiss();
                }
            }
        });


    }

    private void showRestartDialog() {
        // Wraps the activity in AppTheme so the dialog uses the app's styling.
        Context context = new ContextThemeWrapper(this.getActivity(), R.style.AppTheme);
        new android.support.v7.app.AlertDialog.Builder(context)
                .setMessage("Thank " +
                        "you for your support! The app will now restart to activate your purchase")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartApp();
                    }
                })
                .show();
    }

    private void restartApp() {
        // Gets the launch intent for this app's own package. CLEAR_TOP clears activities above an
        // existing instance, and if there is no launch intent, nothing is started.
        Intent mStartActivity = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
        }
    }

    /**
     * Billing starts only when ads are not already removed and SharedPrefs reports in-app billing
     * support. Otherwise the click only flashes the progress dialog and logs the price.
     */
    private void startPurchaseFlow(final String productId, final int requestCode) {
        // Display a progress dialog so the user knows something is happening
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title("Loading")
                .content("Please wait")
                .progress(true, 0).show();

        // If the ads have not been removed but the IAB is supported,
        // show the dialog to purchase ad-free mode
        if (!SharedPrefs.isAdFree(getContext()) && SharedPrefs.isIabSupported(getContext())) {
            // Purchase an Ad free upgrade with Google's IAB if supported
            startBilling(productId, requestCode);
        }
        // Dismissed straight away, because billing setup and the purchase screen continue
        // asynchronously.
        progressDialog.dismiss();

        // Log the current currency to the analytics
        Analytics.getInstance().setPrice(price, currency);
    }

    private void queryPurchase(final String productId, final int requestCode) {
        // When the inventory arrives, its SKU details replace price and currency, so the default
        // "$1.99" and "USD" become the store's values. The host activity then launches the
        // purchase with this fragment and the shared helper.
        billingHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                SkuDetails skuDetails = inventory.getSkuDetails(productId);
                if (skuDetails != null) {
                    price = skuDetails.getPrice();
                    currency = skuDetails.getCurrency();
                }

                ((ManageListActivity) SettingsFragment.this.getActivity()).launchPurchase(SettingsFragment.this,
                        billingHelper, productId, requestCode, new BillingHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                // Failures split on the response code. The code checked below
                                // takes the enable path for known ids, and any other failure
                                // disables premium for those ids. Nothing after this block runs on
                                // failure.
                                if (result.isFailure()) {
                                    Log.d(tag, "Purchase failed: " + result);

                                    if (7 == result.getResponse()) {
                                        // Allow already purchased item
                                        if (productId.equals(ADFREE_KEY) || productId.equals(PREMIUM_KEY)) {
                                            enablePremium();
                                        } else {
                                            Log.d(tag, "Unknown productId: " + productId);
                                        }
                                    } else {
                                        // Attempt purchase failed: disable premium mode
                                        if (productId.equals(ADFREE_KEY) || productId.equals(PREMIUM_KEY)) {
                                            disablePremium();
                                        }
                                    }
                                    return;
                                }

                                Log.d(tag, "Purchase successful: " + productId + ", " + result);
                                // Only PREMIUM_KEY counts as a success here. A successful
                                // ADFREE_KEY or any other id falls to the default branch and is
                                // only logged.
                                switch (productId) {
                                    case (PREMIUM_KEY):
                                        // Log purchase with the amount and currency
                                        Analytics.getInstance().logPurchase(productId, price, currency);

                                        // Runs after the analytics call, which logs the price and
                                        // currency read in queryPurchase.
                                        enablePremium();
                                        break;
                                    default:
                                        Log.d(tag, "Error: Unknown productId purchased");
                                        break;
                                }
                            }
                        }
                );
            }
        });
    }

    // Enable premium mode after purchase
    private void enablePremium() {
        // Remove ads and mark premium as enabled
        ((ManageListActivity) getActivity()).refreshAds();
        // Both upgrade options are disabled, so neither the purchase nor the reward can be started
        // while premium is shown as bought.
        premiumPreference.setSummary(getString(R.string.iab_premium_mode_purchased));
        premiumPreference.setEnabled(false);
        rewardPreference.setEnabled(false);

        // The flag and the restart prompt happen only when SharedPrefs does not already report
        // ad-free, so a startup call for an ad-free user changes only the screen.
        if (!SharedPrefs.isAdFree(getContext())) {
            preferences.edit().putBoolean(getString(R.string.preference_premium_enabled), true).apply();
            showRestartDialog();
        }
    }

    private void disablePremium() {
        ((ManageListActivity) getActivity()).refreshAds();

        // Enable the upgrade options
        premiumPreference.setEnabled(true);
        // Both upgrade paths become clickable again after a failed purchase, or at startup when
        // ads are not removed.
        rewardPreference.setEnabled(true);

        // The summary is reset only when the preference is an EditTextPreference. Any other
        // preference type keeps its current text.
        if (premiumPreference != null && premiumPreference instanceof EditTextPreference) {
            premiumPreference.setSummary(R.string.iab_premium_mode_summary);
        }
    }

    // When the reward has been earned!
    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
        // Add 12 hours to any previous time, or start from the current time and then add 12 hours
        Long existingTime = SharedPrefs.getAdFreeUntil(this.getActivity());

        // With no stored end time, the twelve hours start now. Otherwise they extend the stored
        // time, whatever value it holds.
        if (existingTime == null) {
            existingTime = System.currentTimeMillis();
        }

        // 43,200,000 ms is 12 × 60 × 60 × 1000. For example, a stored end of 1,000,000 ms becomes
        // 44,200,000 ms.
        SharedPrefs.setAdFreeUntil(this.getActivity(), existingTime + 43200000L);

        Toast.makeText(getActivity(),
                "Thank you! Ads will be removed for the next 12 hours",
                Toast.LENGTH_LONG).show();

        // Let the parent activity know to update the ads and restart timer
        ((ManageListActivity) getActivity()).hideAds();
        // Refreshes the reward summary so it shows the new end time.
        updateAdStatus();

        Map<String, String> params = new HashMap<>();
        // Events are logged with an empty parameter map. Only the failure event adds a parameter.
        Analytics.getInstance().logEvent("RewardedVideoCompleted", params);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Map<String, String> params = new HashMap<>();
        Analytics.getInstance().logEvent("RewardedVideoExited", params);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Nothing to do here
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Nothing to do here
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Closes the loading dialog opened by the reward click so the screen isn't left blocked.
        // The error code is then logged as a string under "ErrorCode".
        progressDialog.dismiss();
        Toast.makeText(this.getActivity(),
                "Oops! There was an error loading the ad. " +
                        "Please try again later!", Toast.LENGTH_SHORT).show();

        Map<String, String> params = new HashMap<>();
        params.put("ErrorCode", Integer.toString(errorCode));
        Analytics.getInstance().logEvent("RewardedVideoFailed", params);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A loaded ad is shown immediately, without waiting for another click.
        showRewardedAd();
    }

    @Override
    public void onRewardedVideoStarted() {
        // Nothing to do here
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Nothing to do here
    }

    private void showRewardedAd() {
        // The loading dialog closes even when isLoaded is false and no ad appears.
        progressDialog.dismiss();

        if (rewardedAd.isLoaded()) {
            // Show the reward ad
            rewardedAd.show();

            Map<String, String> params = new HashMap<>();
            Analytics.getInstance().logEvent("RewardedVideoStarted", params);
        }
    }

    private void updateAdStatus() {
        // Nothing to update while not attached to an activity
        if (getActivity() == null) {
            // Returns early because getActivity() is null when the fragment is detached.
            return;
        }

        // Update the summary if reward ads have been unlocked
        if (SharedPrefs.isAdFreeActive(getActivity())) {
            // The summary changes only while isAdFreeActive is true. Otherwise the reward summary
            // keeps its current text.
            Long unlockedUntil = SharedPrefs.getAdFreeUntil(getActivity());

            if (unlockedUntil != null) {
                // PrettyTime turns the stored end time, in milliseconds, into a relative phrase
                // for the summary.
                org.ocpsoft.prettytime.PrettyTime prettyTime = new org.ocpsoft.prettytime.PrettyTime();
                String timeUntil = prettyTime.format(new Date(unlockedUntil));

                rewardPreference.setSummary("Ads hidden until " + timeUntil);
            }
        }
    }
}
