/*
 * Drives the list-creation screen under Robolectric and checks what ends up in the Realm store
 * through DbHelper. Each test types a list name and presses the stepper's Next. It then adds
 * columns through the type spinner, name field and add button, presses Complete and reads the
 * saved list back. Every helper that types or clicks then drains the main looper, so posted work
 * has run before the assertions, and awaitDialog also polls because the save finishes on another
 * thread. The tests share the controller and activity built in setUp; two of them replace these,
 * one by recreating the activity and one by building a new one after writing a preference.
 */
package ca.lannorel.mailinglist.createList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class CreateListActivityTest {

    private ActivityController<CreateListActivity> controller;
    private CreateListActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test reads or clicks them.
        controller = Robolectric.buildActivity(CreateListActivity.class).setup();
        activity = controller.get();
        // Runs tasks posted during creation so the first step is fully laid out.
        idle();
    }

    @Test
    public void createsListWithTypedColumns() throws Exception {
        typeName("Volunteers");
        press("Next");
        addColumn(ColumnType.EMAIL_ADDRESS, "Work email");
        addColumn(ColumnType.PHONE, "");
        press("Complete");

        // The assertions below expect a click on this dialog's positive button to finish the
        // activity with RESULT_OK; awaitDialog returns null if no dialog appears within about two
        // seconds.
        Dialog dialog = awaitDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // readBack looks up the list by the id the activity holds, so it only works once Complete
        // has produced a list.
        MailingList saved = readBack();
        assertEquals("Volunteers", saved.getName());
        List<Column> columns = saved.getColumns();
        assertEquals(2, columns.size());
        assertEquals("Work email", columns.get(0).getName());
        assertEquals(ColumnType.EMAIL_ADDRESS, columns.get(0).getDataType());
        // an empty name takes the type's label
        assertEquals("Phone", columns.get(1).getName());
        assertEquals(ColumnType.PHONE, columns.get(1).getDataType());
    }

    @Test
    public void refusesEmptyName() {
        typeName("");
        press("Next");

        assertEquals("Please enter a list name", ShadowToast.getTextOfLatestToast());
        // A missing add button shows that the activity stayed on the name step.
        assertNull(activity.findViewById(R.id.create_list_add_button));
        // No list object exists after a rejected name, so readBack could not be used here.
        assertNull(activity.get("mailingList"));
    }

    @Test
    public void refusesListWithoutColumns() {
        typeName("Empty");
        press("Next");
        press("Complete");

        assertEquals("Please add some columns to the list first", ShadowToast.getTextOfLatestToast());
        // Neither the confirmation dialog nor a stored list appears; the store count stays 0.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, DbHelper.getInstance().getMailingListCount(Realm.getDefaultInstance()));
    }

    @Test
    public void removedColumnIsNotSaved() throws Exception {
        typeName("Sign-up");
        press("Next");
        addColumn(ColumnType.NAME, "First");
        addColumn(ColumnType.DATE, "Second");
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Marking First as optional and then deleting it sets up a row view that still shows
        // First's checkbox state, which the next assertion checks.
        rows.getChildAt(0).findViewById(R.id.optionalCheckbox).performClick();
        rows.getChildAt(0).findViewById(R.id.column_delete).performClick();
        idle();
        // the row now showing Second shows its own Optional box, not First's
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.optionalCheckbox)).isChecked());
        press("Complete");
        awaitDialog();

        List<Column> columns = readBack().getColumns();
        assertEquals(1, columns.size());
        assertEquals("Second", columns.get(0).getName());
        assertEquals(ColumnType.DATE, columns.get(0).getDataType());
        // Second was never marked optional, so it is stored as mandatory, which confirms that
        // First's checkbox did not carry over to it.
        assertTrue(columns.get(0).isMandatory());
    }

    @Test
    public void columnsOutliveARotation() throws Exception {
        typeName("Sign-up");
        press("Next");
        addColumn(ColumnType.NAME, "First");
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // new instance has to be taken from the controller again.
        activity = controller.recreate().get();
        idle();
        // After recreation the test presses Next again to reach the column step; Complete then
        // succeeds only if the column First survived.
        press("Next");
        press("Complete");
        awaitDialog();

        assertEquals("First", readBack().getColumns().get(0).getName());
    }

    @Test
    public void adFreeUserPicksLogo() throws Exception {
        // commit() writes the premium flag synchronously, so it is in place before the next
        // activity reads it.
        activity.getSharedPreferences(activity.getString(R.string.shared_preference_file_key), 0).edit()
                .putBoolean(activity.getString(R.string.preference_premium_enabled), true).commit();
        // A new activity is built because the one from setUp was created before the flag existed.
        controller = Robolectric.buildActivity(CreateListActivity.class).setup();
        activity = controller.get();
        idle();

        assertTrue(activity.findViewById(R.id.customLogoButton).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.customLogoDisabledText).getVisibility());

        activity.findViewById(R.id.customLogoButton).performClick();
        // The logo button starts an activity for a result; the test checks its request code and
        // then returns a content Uri as though an image had been picked.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, picker.requestCode);
        Uri logo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(logo));
        idle();
        typeName("Club");
        press("Next");
        addColumn(ColumnType.NAME, "");
        press("Complete");
        awaitDialog();

        // The picked Uri is expected to be stored on the list as its string form.
        assertEquals(logo.toString(), readBack().getCustomLogoUri());
    }

    @Test
    public void logoButtonDisabledForFreeUser() {
        assertFalse(activity.findViewById(R.id.customLogoButton).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customLogoDisabledText).getVisibility());
    }

    private void typeName(String name) {
        ((EditText) activity.findViewById(R.id.list_name_text)).setText(name);
    }

    /**
     * Selecting by ordinal assumes that the spinner lists the ColumnType constants in declaration
     * order.
     */
    private void addColumn(ColumnType type, String name) {
        ((Spinner) activity.findViewById(R.id.create_list_step_two_spinner)).setSelection(type.ordinal());
        ((EditText) activity.findViewById(R.id.create_list_step_two_et)).setText(name);
        activity.findViewById(R.id.create_list_add_button).performClick();
        idle();
    }

    /** Clicks the stepper's visible button with this label. */
    private void press(String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // findViewsWithText also matches views whose text merely contains the label, ignoring
            // case, so the exact comparison and the Button check pick the stepper button itself.
            if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
                view.performClick();
                idle();
                return;
            }
        }
        // Reached when no button carries exactly this label, for example when the stepper is on a
        // different step.
        throw new AssertionError("No button " + label);
    }

    /** The list is saved on a background thread, which posts its result to the main looper. */
    private Dialog awaitDialog() throws InterruptedException {
        // Polls up to 200 times at 10 ms each, about two seconds, draining the looper each time so
        // the result posted by the save can show its dialog; returns null if no dialog appears.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private MailingList readBack() {
        // Throws a NullPointerException if the activity holds no list under this key, as after a
        // rejected name.
        String id = ((MailingList) activity.get("mailingList")).getId();
        return DbHelper.getInstance().getMailingList(Realm.getDefaultInstance(), id);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those posted by clicks and by the
        // save's worker thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
