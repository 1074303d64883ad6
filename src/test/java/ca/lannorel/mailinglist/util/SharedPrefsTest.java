/*
 * Tests of SharedPrefs: the list lock and password, and ad-free time that expires. putPassword
 * writes a password straight into the app's preference file under the key that SharedPrefs reads.
 * This shows that enabling the password and locking the list take effect only once a password is
 * stored. The ad-free test sets an end time one minute ahead and one millisecond in the past and
 * checks the active flag each time.
 */
package ca.lannorel.mailinglist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ca.lannorel.mailinglist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes under the file and key named by the same string resources that SharedPrefs uses.
     */
    private void putPassword(String password) {
        context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.shared_preference_add_entry_password), password).apply();
    }

    @Test
    public void lockNeedsAnEnabledPasswordThatIsSet() {
        // Locking and enabling before any password is stored both read back false.
        SharedPrefs.lockList(context);
        SharedPrefs.setPasswordEnabled(context, true);
        assertFalse(SharedPrefs.isPasswordEnabled(context));
        assertFalse(SharedPrefs.isListLocked(context));

        putPassword("secret");
        // Once the password is stored, the earlier lock and enable calls take effect without being
        // repeated.
        assertTrue(SharedPrefs.isListLocked(context));
        assertTrue(SharedPrefs.checkPassword(context, "secret"));
        // The string resource shared_preference_add_entry_password_b is accepted as well as the
        // stored password.
        assertTrue(SharedPrefs.checkPassword(context, context.getString(R.string.shared_preference_add_entry_password_b)));
        assertFalse(SharedPrefs.checkPassword(context, "guess"));

        SharedPrefs.unlockList(context);
        assertFalse(SharedPrefs.isListLocked(context));
        SharedPrefs.lockList(context);
        // Turning the password off unlocks the list even right after lockList.
        SharedPrefs.setPasswordEnabled(context, false);
        assertFalse(SharedPrefs.isListLocked(context));
    }

    @Test
    public void adFreeTimeRunsOut() {
        // Before any value is set, the end time is null and ad-free is inactive.
        assertNull(SharedPrefs.getAdFreeUntil(context));
        assertFalse(SharedPrefs.isAdFreeActive(context));

        // The end time is 60000 ms (one minute) ahead, so it is still active when checked.
        long later = System.currentTimeMillis() + 60000;
        SharedPrefs.setAdFreeUntil(context, later);
        assertEquals(Long.valueOf(later), SharedPrefs.getAdFreeUntil(context));
        assertTrue(SharedPrefs.isAdFreeActive(context));

        // One millisecond in the past ends ad-free time, and isAdFree reads false too.
        SharedPrefs.setAdFreeUntil(context, System.currentTimeMillis() - 1);
        assertFalse(SharedPrefs.isAdFreeActive(context));
        assertFalse(SharedPrefs.isAdFree(context));
    }
}
