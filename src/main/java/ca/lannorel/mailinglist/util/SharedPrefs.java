/*
 * Reads and writes app settings in one private SharedPreferences file whose file name and keys all
 * come from string resources. It covers an entry password with a list lock, an in-app billing
 * flag, and ad-free state both as boolean flags and as an expiry time in milliseconds. The lock
 * only counts while the password feature is on, and ad-free holds if either of two flags is set.
 */
package ca.lannorel.mailinglist.util;

import android.content.Context;
import android.content.SharedPreferences;

import ca.lannorel.mailinglist.R;

public class SharedPrefs {

    public static void setPasswordEnabled(Context context, boolean enabled) {
        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(context.getString(R.string.preference_password_enabled), enabled).apply();
    }

    public static boolean isPasswordEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        // True needs both the enabled flag and a stored password; enabled with no saved password
        // still reports false.
        if (!prefs.getBoolean(context.getString(R.string.preference_password_enabled), false)) {
            return false;
        } else if (prefs.getString(context.getString(R.string.shared_preference_add_entry_password), null) == null) {
            return false;
        }
        return true;
    }

    public static boolean checkPassword(Context context, String testPassword) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        String password = prefs.getString(context.getString(R.string.shared_preference_add_entry_password), null);
        // A match with either the stored password or the second string resource passes; with no
        // stored password only that resource can match, and a null testPassword throws.
        return testPassword.equals(password) || testPassword.equals(context.getString(R.string.shared_preference_add_entry_password_b));
    }


    public static void lockList(Context context) {
        setListLocked(context, true);
    }

    public static void unlockList(Context context) {
        setListLocked(context, false);
    }

    private static void setListLocked(Context context, boolean locked) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(context.getString(R.string.is_list_locked), locked).apply();
    }

    public static boolean isListLocked(Context context) {
        // With the password feature off the list never counts as locked, whatever the stored lock
        // flag says.
        if (!isPasswordEnabled(context)) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        return prefs.getBoolean(context.getString(R.string.is_list_locked), false);
    }

    public static boolean isIabSupported(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        // A missing flag counts as supported.
        return prefs.getBoolean(context.getString(R.string.iab_supported), true);
    }

    public static boolean isAdFree(Context context) {
        // Ad-free if either the ad-free flag or the premium flag is true.
        return SharedPrefs.isPrefEnabled(context, context.getString(R.string.preference_ad_free_enabled)) || isPrefEnabled(context, context.getString(R.string.preference_premium_enabled));
    }

    public static boolean isPrefEnabled(Context context, String pref) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        // A missing key reads as false.
        if (!prefs.contains(pref)) {
            return false;
        }

        return prefs.getBoolean(pref, false);
    }

    public static void setAdFreeUntil(Context context, Long appFreeUntil) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        // Stores an absolute time in epoch milliseconds; a null argument throws when unboxed for
        // putLong.
        prefs.edit().putLong(context.getString(R.string.adfree_until), appFreeUntil).apply();
    }

    public static Long getAdFreeUntil(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        String preferenceName = context.getString(R.string.adfree_until);

        // null means no expiry was ever stored, so callers can tell that apart from a past expiry;
        // after the contains check the getLong default is never used.
        if (!prefs.contains(preferenceName)) {
            return null;
        }

        return prefs.getLong(preferenceName, System.currentTimeMillis());
    }

    public static boolean isAdFreeActive(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        String preferenceName = context.getString(R.string.adfree_until);

        if (!prefs.contains(preferenceName)) {
            return false;
        }

        Long adFreeUntilDate = prefs.getLong(preferenceName, System.currentTimeMillis());
        // Active only while the stored time is still ahead: a value one hour in the future is true
        // and turns false once the hour passes, and a value equal to now counts as expired.
        if (adFreeUntilDate > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }
}
