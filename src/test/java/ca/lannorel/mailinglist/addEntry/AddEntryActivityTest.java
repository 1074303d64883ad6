/*
 * Drives AddEntryActivity against a Realm holding a three-column sign-up list. One test shows an
 * entry with a missing mandatory value being refused with a dialog. It then checks that a complete
 * entry is stored in column order, the form is cleared and the main screen shows the entry. The
 * other test shows that a set password blocks back and keeps the activity open until the right
 * password is entered through the unlock menu item.
 */
package ca.lannorel.mailinglist.addEntry;

import static ca.lannorel.mailinglist.database.DbHelperTest.column;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.find;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.idle;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.latestDialog;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.press;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.start;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.manageList.ManageListActivity;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.util.SharedPrefs;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starting activities, idling, finding dialogs and collecting texts all come from helpers in
 * ManageListActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEntryActivityTest {

    private Context context;
    private DbHelper db;
    private Realm realm;
    /**
     * The stored copy returned by copyMailingList; its id is what the kiosk intent and all later
     * lookups use.
     */
    private MailingList signUp;

    /** A sign-up sheet: Name (mandatory), Email and a Newsletter check box. */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DbHelper.initialize(context);
        realm = Realm.getDefaultInstance();
        MailingList list = new MailingList();
        list.setName("Sign-up");
        list.addColumn(column("Name", ColumnType.NAME, 0, null));
        list.addColumn(column("Email", ColumnType.EMAIL_ADDRESS, 1, null));
        list.addColumn(column("Newsletter", ColumnType.CHECKBOX, 2, null));
        // Email and Newsletter are made optional, leaving Name as the only column that can block
        // an entry.
        list.getColumns().get(1).setMandatory(false);
        list.getColumns().get(2).setMandatory(false);
        // Later assertions read through db.getMailingList with this copy's id, not through the
        // unsaved list.
        signUp = db.copyMailingList(realm, list);
    }

    private AddEntryActivity kiosk() {
        // The list is handed over by id in the "listId" extra.
        Intent intent = new Intent(context, AddEntryActivity.class).putExtra("listId", signUp.getId());
        AddEntryActivity activity = Robolectric.buildActivity(AddEntryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static View field(Activity activity, int position) {
        // Fields are read by RecyclerView child index, which here follows the column order Name,
        // Email, Newsletter.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static EditText value(Activity activity, int position) {
        return field(activity, position).findViewById(R.id.columnValue);
    }

    private static String dialogTitle() {
        // Reads the title text view of the most recent dialog.
        return ((TextView) latestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void anEntryIsRefusedWithoutItsMandatoryValueThenAddedAndShown() {
        AddEntryActivity activity = kiosk();
        // The asterisk marks the mandatory Name column. With no custom logo set, the logo view is
        // GONE.
        assertEquals("Name*", texts(field(activity, 0)).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.customLogoImageView).getVisibility());

        // Only Email is filled, so submitting must be refused and nothing stored: the row count
        // stays at 0.
        value(activity, 1).setText("dee@example.com");
        activity.findViewById(R.id.submitButton).performClick();
        idle();
        assertEquals("Missing value(s)", dialogTitle());
        assertEquals(0, db.getMailingList(realm, signUp.getId()).getRowCount());
        // The warning is dismissed with its positive button before the form is completed.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        value(activity, 0).setText("Dee");
        // Clicking the check box ticks it, so the Newsletter cell is stored as the text "true".
        field(activity, 2).findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.submitButton).performClick();
        idle();
        assertEquals("Entry Added", dialogTitle());
        List<String> stored = new ArrayList<>();
        for (Column cell : db.getMailingList(realm, signUp.getId()).getRows().get(0).getColumns()) {
            stored.add(cell.getValue().toString());
        }
        // Values are compared in column order, which proves each field lands in its own column.
        assertEquals(Arrays.asList("Dee", "dee@example.com", "true"), stored);
        // After a successful add, the Name field is empty again, ready for the next person.
        assertEquals("", value(activity, 0).getText().toString());

        ManageListActivity main = start();
        ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        idle();
        List<String> card = texts(((RecyclerView) main.findViewById(R.id.recycler_view_list_rows)).getChildAt(0));
        assertEquals(Arrays.asList("Name:  Dee", "Email:  dee@example.com", "Newsletter:  true"), card.subList(0, 3));
    }

    @Test
    public void aPasswordLocksTheKiosk() {
        // The lock is switched on and the password 1234 stored in the app's preference file before
        // the kiosk starts.
        SharedPrefs.setPasswordEnabled(context, true);
        context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.shared_preference_add_entry_password), "1234").commit();
        AddEntryActivity activity = kiosk();

        // While locked, back is refused with a toast and the activity keeps running.
        activity.onBackPressed();
        assertEquals("List locked - use the lock icon on the top right to unlock", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_unlock);
        AlertDialog dialog = latestDialog();
        // A wrong password is rejected with a toast, and the activity stays open.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("4321");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_unlock);
        dialog = latestDialog();
        // The right password unlocks the kiosk, finishes the activity and sets RESULT_OK.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("1234");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("List unlocked", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
