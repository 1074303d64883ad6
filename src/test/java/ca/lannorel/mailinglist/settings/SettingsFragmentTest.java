/*
 * Robolectric tests of the settings screen opened from ManageListActivity's menu. They cover the
 * password dialog and how it locks the add-entry kiosk, the premium purchase, and hiding the ad
 * banner with a rewarded video. Each test opens settings with openSettings and taps a line by its
 * visible title with tap. It then checks the values in SharedPrefs, the state of the preferences,
 * the latest toast or dialog, and whether the banner's height has collapsed to 0.
 */
package ca.lannorel.mailinglist.settings;

import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.idle;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.latestDialog;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.press;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.start;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.storeList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.addEntry.AddEntryActivity;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.manageList.ManageListActivity;
import ca.lannorel.mailinglist.util.SharedPrefs;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.InAppBillingService;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The application context, used both for SharedPrefs and for resolving preference keys from
     * string resources.
     */
    private Context context;
    private ManageListActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        activity = start();
    }

    // Main screen menu: Settings
    private SettingsFragment openSettings() {
        // clickMenuItem reports whether the menu item was handled, so a missing Settings item
        // fails here instead of giving a null fragment.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS");
    }

    // Taps the line of the settings list that shows the given title
    private static void tap(SettingsFragment settings, String title) {
        // A RecyclerView creates children only after layout. The list is measured and laid out at
        // exactly 480x800, so only settings that fall inside that area can be found.
        RecyclerView list = settings.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The first line whose text matches is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), title)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Reached when no laid-out line shows the title, for example when the setting lies below
        // the 800 px area.
        throw new AssertionError("No setting " + title);
    }

    /**
     * Depth-first search of the view tree. contentEquals compares the characters of any
     * CharSequence, so styled (Spanned) text in a TextView still matches a plain String.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills both password fields and presses the positive button; the dialog may stay open when
     * the input is refused.
     */
    private static void enterPasswords(AlertDialog dialog, String password, String again) {
        ((EditText) dialog.findViewById(R.id.passwordText)).setText(password);
        ((EditText) dialog.findViewById(R.id.passwordTextReenter)).setText(again);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The banner counts as hidden only when its layout height is 0; any other way of hiding it
     * would not count here.
     */
    private boolean bannerCollapsed() {
        return activity.findViewById(R.id.adsLinearLayout).getLayoutParams().height == 0;
    }

    /**
     * Preferences are found by the key held in the given string resource.
     */
    private Preference preference(SettingsFragment settings, int key) {
        return settings.findPreference(context.getString(key));
    }

    @Test
    public void passwordDialogRefusesEmptyAndDifferentFieldsThenLocksTheKiosk() {
        SettingsFragment settings = openSettings();
        tap(settings, "Password");
        AlertDialog dialog = latestDialog();

        // An empty second field and two fields that differ each give their own error toast. The
        // dialog stays open, and the password stays disabled.
        enterPasswords(dialog, "secret", "");
        assertEquals("Error: Please fill both fields", ShadowToast.getTextOfLatestToast());
        enterPasswords(dialog, "secret", "secrets");
        assertEquals("Error: Passwords don't match", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(SharedPrefs.isPasswordEnabled(context));

        // Matching fields close the dialog and store the password, so checkPassword accepts it.
        enterPasswords(dialog, "secret", "secret");
        assertEquals("Password has been enabled", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(SharedPrefs.checkPassword(context, "secret"));

        // Back returns to the lists; the active list's kiosk is now locked: Back does not leave it
        storeList(DbHelper.getInstance(), Realm.getDefaultInstance(), "Sign-up");
        activity.onBackPressed();
        idle();
        // Clicking set_active only records the intent it starts. The kiosk activity is built from
        // that recorded intent so its Back handling can be tested.
        activity.findViewById(R.id.set_active).performClick();
        ActivityController<AddEntryActivity> kiosk = Robolectric.buildActivity(AddEntryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        kiosk.get().onBackPressed();
        // While the list is locked, Back neither finishes the activity nor leaves it silently: it
        // shows the lock toast instead.
        assertFalse(kiosk.get().isFinishing());
        assertEquals("List locked - use the lock icon on the top right to unlock",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingThePasswordDialogLeavesThePasswordOff() {
        SettingsFragment settings = openSettings();
        tap(settings, "Password");
        // Cancelling leaves both the stored flag and the checkbox unchecked.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertFalse(SharedPrefs.isPasswordEnabled(context));
        assertFalse(((CheckBoxPreference)
                preference(settings, R.string.preference_password_enabled)).isChecked());
    }

    @Test
    public void buyingPremiumEndsUnboughtAndAdsStay() {
        SettingsFragment settings = openSettings();
        // The product was never marked bought, so tapping Premium changes nothing: ad-free stays
        // off, the preference stays enabled, and the banner stays.
        tap(settings, "Premium");

        assertFalse(SharedPrefs.isAdFree(context));
        assertTrue(preference(settings, R.string.preference_premium_mode_key).isEnabled());
        assertFalse(bannerCollapsed());
    }

    @Test
    public void premiumMarkedBoughtIsEnabledAndTheBannerGoes() {
        // Marks the "premium" product bought for the application context before settings opens, so
        // the purchase started by tapping Premium succeeds.
        InAppBillingService.markBought(context, "premium");
        SettingsFragment settings = openSettings();
        // The banner is still shown after opening settings, so the purchase takes effect only on
        // the tap.
        assertFalse(bannerCollapsed());
        tap(settings, "Premium");

        assertTrue(SharedPrefs.isAdFree(context));
        Preference premium = preference(settings, R.string.preference_premium_mode_key);
        assertEquals("Premium purchased, thank you!", premium.getSummary());
        assertFalse(premium.isEnabled());
        // After premium is bought, the rewarded ad-free option is disabled as well.
        assertFalse(preference(settings, R.string.preference_reward_adfree_key).isEnabled());
        assertTrue(bannerCollapsed());
        // The latest dialog is the restart notice, checked by the text of its message view.
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertEquals("Thank you for your support! The app will now restart to activate your purchase",
                ((TextView) restart.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rewardedVideoThatFailsToLoadShowsItsToast() {
        SettingsFragment settings = openSettings();
        tap(settings, "Hide ads for free");

        // The last dialog shown is the MaterialDialog titled Loading. When the ad fails to load it
        // is dismissed, an error toast appears, and no ad-free time is stored.
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getShownDialogs()
                .get(ShadowDialog.getShownDialogs().size() - 1);
        assertEquals("Loading", loading.getTitleView().getText().toString());
        assertFalse(loading.isShowing());
        assertEquals("Oops! There was an error loading the ad. Please try again later!",
                ShadowToast.getTextOfLatestToast());
        assertNull(SharedPrefs.getAdFreeUntil(context));
        assertFalse(bannerCollapsed());
    }

    @Test
    public void rewardEarnedHidesAdsForTwelveHours() {
        SettingsFragment settings = openSettings();
        long before = System.currentTimeMillis();
        // The reward handler is called directly with a null reward, so it must not depend on its
        // argument.
        settings.onRewarded(null);
        idle();

        long until = SharedPrefs.getAdFreeUntil(context);
        // 43200000 ms is 12 h (12 × 60 × 60 × 1000). The bounds use the clock read before and
        // after the call, so the test allows for the time that passes during it.
        assertTrue(until >= before + 43200000L && until <= System.currentTimeMillis() + 43200000L);
        assertTrue(SharedPrefs.isAdFreeActive(context));
        assertTrue(preference(settings, R.string.preference_reward_adfree_key).getSummary().toString()
                .startsWith("Ads hidden until "));
        assertTrue(bannerCollapsed());
    }
}
