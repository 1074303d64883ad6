/*
 * Tests the contact import flow against a fake contacts provider registered under the
 * ContactsContract authority. The provider returns fixed data rows for three contacts, and the
 * tests expect them grouped into one preview row per contact with a checkbox. Tests grant or deny
 * READ_CONTACTS, move through the stepper by clicking views that show button text, and locate
 * views through views and collect, which only return views that are shown, so hidden steps don't
 * interfere. Loading and saving finish on worker threads, so waitFor alternates draining the main
 * looper with short sleeps. The import test finally reads the new list from the store by the id
 * the activity holds.
 */
package ca.lannorel.mailinglist.importContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;

import com.karumi.dexter.DexterActivity;

import io.realm.Realm;

/**
 * The configuration qualifier sets an 800dp-tall screen; because the helpers only count shown
 * views, the screen height affects what they find.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ImportContactsActivityTest {

    /** The device's contacts: ContactsContract data rows (contact id, name, kind, value). */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Each entry holds a contact id, display name, MIME type and value, with several entries
         * per contact; Carol has two phones, and the expected preview keeps only 555-0103 for her.
         */
        private static final Object[][] DATA = {
                {1L, "Bob Brown", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bob@example.com"},
                {1L, "Bob Brown", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555-0101"},
                {1L, "Bob Brown", CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "1 Main St"},
                {1L, "Bob Brown", CommonDataKinds.Note.CONTENT_ITEM_TYPE, "friend"},
                {2L, "Alice Adams", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "alice@example.com"},
                {3L, "Carol Clark", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555-0103"},
                {3L, "Carol Clark", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555-0104"},
                {3L, "Carol Clark", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "carol@example.com"},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Maps each supported column name to its position within a DATA entry.
            List<String> columns = Arrays.asList(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1);
            // Selection, arguments and sort order are ignored: every query returns all eight
            // entries in DATA order, in the projection's columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] data : DATA) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected column outside these four names gives index -1, which throws
                    // ArrayIndexOutOfBoundsException.
                    row[i] = data[columns.indexOf(projection[i])];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The provider is read-only; onCreate returns true to report a successful start.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ImportContactsActivity activity;

    @Before
    public void setUp() {
        // Registered before each test, so that queries to the contacts authority reach
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Permission granted, step 1 (every field checked), Next: the preview table. */
    private void openPreview() {
        // The permission is granted before the activity is built, so it goes straight to the field
        // selection step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity = Robolectric.buildActivity(ImportContactsActivity.class).setup().get();
        idle();
        for (CheckBox box : views(CheckBox.class, R.id.fieldSelected)) {
            assertTrue(box.isChecked());
        }
        // Five fields are offered: name, email, phone, address and note, matching the list columns
        // expected after import.
        assertEquals(5, views(CheckBox.class, R.id.fieldSelected).size());
        click("Next");
        // Waits until the preview's row checkboxes appear once the contacts have loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !views(CheckBox.class, R.id.cell_checkbox).isEmpty();
            }
        });
    }

    /** The user denies the permission in the system dialog (for good, or not). */
    private void denyPermission(boolean forGood) {
        // Without the permission the activity starts DexterActivity; the test builds that activity
        // from the started intent.
        activity = Robolectric.buildActivity(ImportContactsActivity.class).setup().get();
        Activity dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // With the rationale flag false the denial counts as permanent, and with true the app may
        // ask again.
        shadowOf(dexter.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, !forGood);
        // Delivers a denial as the system dialog would, using the request code the activity asked
        // with.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void deniedPermissionClosesTheScreen() {
        denyPermission(false);
        assertEquals("Permission to read contacts was denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionDeniedForGoodOffersTheSettings() {
        denyPermission(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void importsTheCheckedContactsIntoANewList() {
        openPreview();
        // One preview row per contact in order of first appearance, with five cells each; Alice
        // has no phone, address or note, so those cells are empty.
        assertEquals(Arrays.asList("Bob Brown", "bob@example.com", "555-0101", "1 Main St", "friend",
                "Alice Adams", "alice@example.com", "", "", "",
                "Carol Clark", "carol@example.com", "555-0103", "", ""), texts(R.id.cell_textview));
        // The click goes to the table cell holding Alice's checkbox and unchecks her.
        cellOf(checkBoxes().get(1)).performClick();
        idle();
        assertEquals(Arrays.asList(true, false, true), checked());

        click("Next");
        idle();
        // With Alice unchecked, two contacts remain for import.
        assertEquals("2 contacts will be imported", text(R.id.numEntriesTextView));
        click("Back");
        idle();
        // After Back the row headers still show 1, 2, 3 in their original order.
        assertEquals(Arrays.asList("1", "2", "3"), texts(R.id.row_header_textview));
        // After this second click on Alice's cell, the next step must again report two contacts.
        cellOf(checkBoxes().get(1)).performClick();
        click("Next");
        idle();
        assertEquals("2 contacts will be imported", text(R.id.numEntriesTextView));
        click("Complete");
        idle();
        // Complete without a list name is refused with a toast and nothing is imported.
        assertEquals("Enter a name for the list!", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.listNameEditText)).setText("Friends");
        click("Complete");
        // A one-element array lets the anonymous Callable hand the dialog back, since captured
        // locals must be effectively final.
        final AlertDialog[] done = new AlertDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                done[0] = (AlertDialog) ShadowDialog.getLatestDialog();
                return done[0] != null && done[0].isShowing();
            }
        });
        assertEquals("Success: Import completed!",
                ((TextView) done[0].findViewById(android.R.id.message)).getText().toString());

        // The new list is found by the id the activity holds under this key.
        MailingList list = DbHelper.getInstance().getMailingList(Realm.getDefaultInstance(),
                (String) activity.get("listid"));
        assertEquals("Friends", list.getName());
        List<String> columns = new ArrayList<>();
        for (Column column : list.getColumns()) {
            columns.add(column.getName() + ":" + column.getDataType());
        }
        // Each column is named after its contact field and typed to match it.
        assertEquals(Arrays.asList("DisplayName:" + ColumnType.NAME, "Email:" + ColumnType.EMAIL_ADDRESS,
                "PhoneNumber:" + ColumnType.PHONE, "Address:" + ColumnType.ADDRESS, "Note:" + ColumnType.NOTES), columns);
        List<List<Object>> rows = new ArrayList<>();
        for (Row row : list.getRows()) {
            List<Object> values = new ArrayList<>();
            for (Column cell : row.getColumns()) {
                values.add(cell.getValue());
            }
            rows.add(values);
        }
        // Alice is left out; Carol's missing address and note are stored as empty strings.
        assertEquals(Arrays.asList(
                Arrays.<Object>asList("Bob Brown", "bob@example.com", "555-0101", "1 Main St", "friend"),
                Arrays.<Object>asList("Carol Clark", "carol@example.com", "555-0103", "", "")), rows);
    }

    @Test
    public void headerSelectsNoneThenAll() {
        openPreview();
        // The header cell labelled Select All toggles between selecting none and selecting all,
        // and its label then names the next action.
        View header = cellOf(view(R.id.column_header_textview, "Select All"));
        header.performClick();
        idle();
        assertEquals("Select None", ((TextView) header.findViewById(R.id.column_header_textview)).getText().toString());
        assertEquals(Arrays.asList(false, false, false), checked());

        header.performClick();
        idle();
        assertEquals("Select All", ((TextView) header.findViewById(R.id.column_header_textview)).getText().toString());
        assertEquals(Arrays.asList(true, true, true), checked());
    }

    @Test
    public void nothingSelectedIsRefused() {
        openPreview();
        cellOf(view(R.id.column_header_textview, "Select All")).performClick();
        idle();
        click("Next");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please select at least 1 contact to import",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Refusing the step leaves the preview table on screen.
        assertTrue(activity.findViewById(R.id.contacts_table).isShown());
    }

    @Test
    public void longPressOnAHeaderSortsDescending() {
        openPreview();
        // A long press on a column header opens a sort menu whose second item is Descending.
        cellOf(view(R.id.column_header_textview, "DisplayName")).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Descending", menu.getMenu().getItem(1).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        idle();
        // Row headers keep their original numbers, so Carol's row shows 3; names at indexes 0, 5
        // and 10 are the first cell of each five-cell row.
        assertEquals(Arrays.asList("3", "1", "2"), texts(R.id.row_header_textview));
        List<String> names = texts(R.id.cell_textview);
        assertEquals(Arrays.asList("Carol Clark", "Bob Brown", "Alice Adams"),
                Arrays.asList(names.get(0), names.get(5), names.get(10)));
    }

    // ---------------------------------------------------------------------------------------------

    private static void idle() {
        // Runs every task queued on the main looper, including results posted from worker threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while a step's worker thread finishes. */
    private static void waitFor(Callable<Boolean> condition) {
        // Drains the looper before each check, so a condition that already holds returns without
        // sleeping; 500 tries take about five seconds.
        try {
            for (int i = 0; i < 500; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception ex) {
            // Any exception thrown by the condition fails the test with that exception as the
            // cause.
            throw new AssertionError(ex);
        }
        throw new AssertionError("condition not reached");
    }

    private void click(String buttonText) {
        // NO_ID matches views with any id; the first shown text view whose text equals the label
        // is clicked, and buttons match too since they are text views.
        for (TextView view : views(TextView.class, View.NO_ID)) {
            if (view.getText().toString().equals(buttonText)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + buttonText);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View view(int id, String text) {
        for (TextView view : views(TextView.class, id)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view " + text);
    }

    /**
     * The clickable target is the parent of a label or checkbox, the table cell that holds it.
     */
    private static View cellOf(View view) {
        return (View) view.getParent();
    }

    private List<CheckBox> checkBoxes() {
        return views(CheckBox.class, R.id.cell_checkbox);
    }

    private List<Boolean> checked() {
        List<Boolean> checked = new ArrayList<>();
        for (CheckBox box : checkBoxes()) {
            checked.add(box.isChecked());
        }
        return checked;
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(TextView.class, id)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The shown views of a type (and id, unless NO_ID) in screen order. */
    private <T extends View> List<T> views(Class<T> type, int id) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, id, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, int id, List<T> found) {
        // A hidden view also hides its whole subtree, so nothing beneath it is collected.
        if (!view.isShown()) {
            return;
        }
        // Views are added in depth-first order, which gives screen order for the preview table.
        if (type.isInstance(view) && (id == View.NO_ID || view.getId() == id)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, id, found);
            }
        }
    }
}
