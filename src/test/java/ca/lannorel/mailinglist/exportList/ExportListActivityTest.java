/*
 * Runs the export screen with a temporary folder serving as external storage. setUp mounts that
 * folder, grants the storage permissions and stores two lists, one with no rows. Tests press the
 * stepper's Next and Complete by button text and then wait for the export's dialog or toast while
 * draining the main looper, since the work runs on a worker thread. The successful export is
 * checked by reading back the CSV in the Documents folder. The failure paths check the reported
 * message and that the busy overlay is gone.
 */
package ca.lannorel.mailinglist.exportList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;
import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExportListActivityTest {

    /**
     * A fresh folder is created for each test and removed afterwards, so exported files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        mountStorage(storage.getRoot());
        DbHelper db = DbHelper.initialize(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        // Empty has no rows; the first test expects only Guests to be offered.
        db.copyMailingList(realm, list("Empty"));
        db.copyMailingList(realm, list("Guests", "Ann", "ann@example.com", "Bob", "bob@example.com"));
    }

    /** The device's part: external storage mounted at root and storage permissions granted. */
    public static void mountStorage(File root) {
        // Both the storage directory and the public directory point at the temporary root, so the
        // Documents folder resolves beneath it.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void exportsTheListWithEntriesToDocuments() throws Exception {
        ExportListActivity activity = Robolectric.buildActivity(ExportListActivity.class).setup().get();
        // The list choices sit in a RadioGroup that is the first child of the outer radioGroup.
        RadioGroup offered = (RadioGroup) ((RadioGroup) activity.findViewById(R.id.radioGroup)).getChildAt(0);
        // Only the list with rows is offered, and as the only choice it is already checked.
        assertEquals(1, offered.getChildCount());
        assertEquals("Guests", ((RadioButton) offered.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) offered.getChildAt(0)).isChecked());

        press(activity, "Next");
        // The file name field starts out with the chosen list's name.
        assertEquals("Guests", ((EditText) activity.findViewById(R.id.listNameEditText)).getText().toString());
        press(activity, "Complete");

        File documents = new File(storage.getRoot(), Environment.DIRECTORY_DOCUMENTS);
        waitForDialog("Success: Exported Guests to " + documents.getAbsolutePath());
        // Expects every field quoted, a header line made of the column names, and a newline after
        // every line, including the last.
        assertEquals("\"Name\",\"Email\"\n\"Ann\",\"ann@example.com\"\n\"Bob\",\"bob@example.com\"\n",
                new String(Files.readAllBytes(new File(documents, "Guests.csv").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anEmptyFileNameIsRefused() throws Exception {
        ExportListActivity activity = Robolectric.buildActivity(ExportListActivity.class).setup().get();
        press(activity, "Next");
        ((EditText) activity.findViewById(R.id.listNameEditText)).setText("");
        press(activity, "Complete");

        assertEquals("Please enter a filename", ShadowToast.getTextOfLatestToast());
        // Counts regular files anywhere under the temporary root; zero means that the rejected
        // name wrote nothing.
        assertEquals(0, Files.walk(storage.getRoot().toPath()).filter(Files::isRegularFile).count());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void storageThatIsNotMountedIsReported() throws Exception {
        // The storage is unmounted after setUp mounted it, so the export has nowhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ExportListActivity activity = Robolectric.buildActivity(ExportListActivity.class).setup().get();
        press(activity, "Next");
        press(activity, "Complete");

        // Polls for a toast up to 500 times at 10 ms each, draining the looper each time.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Error: Storage is not accessible for writing. Please disconnect the USB cable from your device and try again",
                ShadowToast.getTextOfLatestToast());
        // The busy message must be gone once the error has been reported.
        assertFalse(busy(activity, "Exporting list, please wait ..."));
    }

    @Test
    public void aFileThatCannotBeWrittenIsReported() throws Exception {
        // a folder already has the file's name
        new File(storage.getRoot(), Environment.DIRECTORY_DOCUMENTS + "/Guests.csv").mkdirs();
        ExportListActivity activity = Robolectric.buildActivity(ExportListActivity.class).setup().get();
        press(activity, "Next");
        press(activity, "Complete");

        // Writing fails because a folder occupies the file's path, and the generic error dialog is
        // expected.
        waitForDialog("Oh no... Something went wrong! Please contact us and we'll do our best to help!");
        assertFalse(busy(activity, "Exporting list, please wait ..."));
    }

    /** Whether the stepper's busy overlay shows the message. */
    public static boolean busy(Activity activity, String message) {
        ArrayList<View> shown = new ArrayList<>();
        // Matches any view whose text contains the message, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(shown, message, View.FIND_VIEWS_WITH_TEXT);
        return !shown.isEmpty();
    }

    /** A list with the columns Name and Email and one row per pair of values. */
    public static MailingList list(String name, String... values) {
        MailingList list = new MailingList();
        list.setName(name);
        // Template columns carry no values, and column() leaves their type unset.
        list.setColumns(Arrays.asList(column("Name", null), column("Email", null)));
        // Values are taken in name and email pairs, one row each: "Ann", "a", "Bob", "b" gives two
        // rows; an odd count throws at values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            Row row = new Row();
            row.setColumns(Arrays.asList(column("Name", values[i]), column("Email", values[i + 1])));
            list.addRow(row);
        }
        return list;
    }

    private static Column column(String label, String value) {
        Column column = new Column();
        column.setName(label);
        column.setValue(value);
        return column;
    }

    /** Clicks the shown button with that text, as the stepper's Next and Complete. */
    public static void press(Activity activity, String text) {
        View button = find(activity.getWindow().getDecorView(), text);
        assertTrue("No button " + text, button != null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first match, or null.
     */
    private static View find(View view, String text) {
        // isShown() skips buttons on hidden steps, so only the current step's button is found.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the worker thread finish until the latest dialog shows the message. */
    public static Dialog waitForDialog(String message) throws InterruptedException {
        // All three conditions are checked again on each poll; the text is compared with the
        // dialog's standard message view.
        BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && message.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        // Up to 500 polls at 10 ms each, about five seconds, followed by an assertion if the
        // dialog never matched.
        for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("No dialog: " + message, shown.getAsBoolean());
        return ShadowDialog.getLatestDialog();
    }
}
