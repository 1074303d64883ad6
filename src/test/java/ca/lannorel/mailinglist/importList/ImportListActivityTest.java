/*
 * Tests the import screen end to end. Each test writes a file under Download in a temporary folder
 * passed to mountStorage. It picks that file through the storage chooser dialog, then presses Next
 * and Complete or checks the refusal. Finally it reads the resulting list back through Realm. The
 * controller and activity fields are set only by chooseFile, so every test calls it before
 * touching them.
 */
package ca.lannorel.mailinglist.importList;

import static ca.lannorel.mailinglist.exportList.ExportListActivityTest.busy;
import static ca.lannorel.mailinglist.exportList.ExportListActivityTest.list;
import static ca.lannorel.mailinglist.exportList.ExportListActivityTest.mountStorage;
import static ca.lannorel.mailinglist.exportList.ExportListActivityTest.press;
import static ca.lannorel.mailinglist.exportList.ExportListActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.exportList.ExportListActivity;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;
import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportListActivityTest {

    /**
     * JUnit gives each test a fresh root directory and deletes it afterwards, so files written by
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Kept so a test can recreate the activity as a rotation would; activity is then replaced by
     * the rebuilt instance.
     */
    private ActivityController<ImportListActivity> controller;
    private ImportListActivity activity;

    @Before
    public void setUp() {
        // Runs before each test, so each one starts with the temporary root passed to mountStorage
        // and DbHelper initialized for the application.
        mountStorage(storage.getRoot());
        DbHelper.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void importsTheChosenCsvAsANewList() throws Exception {
        // A header line and two data lines; the header becomes the column labels, so the stored
        // table below has three inner lists.
        write("guests.csv", "Name,Email\nAnn,ann@example.com\nBob,bob@example.com\n");
        chooseFile("guests.csv");
        // After a successful pick the screen shows the absolute path under the temporary root, not
        // just the file name.
        assertEquals(new File(storage.getRoot(), "Download/guests.csv").getAbsolutePath(),
                ((TextView) activity.findViewById(R.id.fileTextView)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        press(activity, "Next");
        ((EditText) activity.findViewById(R.id.listNameEditText)).setText("Imported");
        press(activity, "Complete");

        waitForDialog("Success: Import completed!");
        // table lists labels first, then each row's values in column order.
        assertEquals("[[Name, Email], [Ann, ann@example.com], [Bob, bob@example.com]]", table("Imported"));
    }

    @Test
    public void aPdfIsRefused() throws Exception {
        // The content is valid CSV; only the .pdf extension causes the refusal.
        write("list.pdf", "Name,Email\n");
        chooseFile("list.pdf");

        assertEquals("Error: Please choose a .csv or .txt file to import", ShadowToast.getTextOfLatestToast());
        // A refused pick leaves the path text empty, so no file counts as chosen.
        assertEquals("", ((TextView) activity.findViewById(R.id.fileTextView)).getText().toString());
    }

    @Test
    public void aFileWithNoColumnsIsRefused() throws Exception {
        // Empty content gives no header line, so no columns can be extracted and an error dialog
        // is shown instead of a toast.
        write("empty.csv", "");
        chooseFile("empty.csv");

        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                .toString().startsWith("Error: Could not extract columns from the file."));
        assertEquals("", ((TextView) activity.findViewById(R.id.fileTextView)).getText().toString());
    }

    @Test
    public void aFileThatCannotBeReadIsReported() throws Exception {
        write("guests.csv", "Name,Email\nAnn,ann@example.com\n");
        chooseFile("guests.csv");
        // the file is gone by the time the import reads it
        new File(storage.getRoot(), "Download/guests.csv").delete();
        // The file is read at Complete rather than at pick time, so deleting it between the two
        // makes the import itself fail.
        press(activity, "Next");
        ((EditText) activity.findViewById(R.id.listNameEditText)).setText("Imported");
        press(activity, "Complete");

        waitForDialog("Error: Import failed. Please check that the file is formatted correctly.");
        // Even on failure the progress indicator must be gone once the error dialog shows.
        assertFalse(busy(activity, "Importing list, please wait ..."));
    }

    @Test
    public void theChosenFileAndColumnsOutliveARotation() throws Exception {
        write("guests.csv", "Name,Email\nAnn,ann@example.com\n");
        chooseFile("guests.csv");
        // recreate destroys and rebuilds the activity; the rebuilt instance must still report the
        // picked path and both columns.
        activity = controller.recreate().get();

        assertEquals(new File(storage.getRoot(), "Download/guests.csv").getAbsolutePath(), activity.get("filePath"));
        assertEquals(2, ((List<?>) activity.get("columns")).size());
    }

    @Test
    public void anEmptyListNameIsRefused() throws Exception {
        write("guests.csv", "Name,Email\nAnn,ann@example.com\n");
        chooseFile("guests.csv");
        press(activity, "Next");
        press(activity, "Complete");

        assertEquals("Please enter a name for the list", ShadowToast.getTextOfLatestToast());
        // A refused name stores nothing, so the list count stays at zero.
        assertEquals(0, DbHelper.getInstance().getMailingListCount(Realm.getDefaultInstance()));
    }

    /** A list exported to a folder picked in the chooser and imported again keeps its labels and values. */
    @Test
    public void anExportedListImportsWithTheSameLabelsAndValues() throws Exception {
        // The Guests list with two entries is stored first, so the export screen has something to
        // write.
        DbHelper.getInstance().copyMailingList(Realm.getDefaultInstance(),
                list("Guests", "Ann", "ann@example.com", "Bob", "bob@example.com"));
        // The folder must exist before the export chooser opens, or tap finds no Download/ entry.
        new File(storage.getRoot(), "Download").mkdirs();
        ExportListActivity export = Robolectric.buildActivity(ExportListActivity.class).setup().get();
        press(export, "Next");
        export.findViewById(R.id.fileLocationButton).performClick();
        tap("Download/");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(export, "Complete");
        // The success message names the absolute folder path the chooser returned.
        waitForDialog("Success: Exported Guests to " + new File(storage.getRoot(), "Download").getAbsolutePath());

        // The export wrote Guests.csv into Download, which is why the import can pick it by that
        // name.
        chooseFile("Guests.csv");
        press(activity, "Next");
        ((EditText) activity.findViewById(R.id.listNameEditText)).setText("Copy");
        press(activity, "Complete");
        waitForDialog("Success: Import completed!");

        // Comparing the rendered tables checks labels, order and every value at once.
        assertEquals(table("Guests"), table("Copy"));
    }

    /**
     * Creates Download under the root if needed (mkdirs does nothing when it exists) and writes
     * the content as UTF-8, replacing any earlier file of that name.
     */
    private void write(String name, String content) throws Exception {
        File folder = new File(storage.getRoot(), "Download");
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens ImportListActivity and picks Download/name in the storage chooser. */
    private void chooseFile(String name) {
        // setup runs the activity through create, start and resume before the chooser button is
        // clicked.
        controller = Robolectric.buildActivity(ImportListActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.buttonChooseFile).performClick();
        // The folder entry is listed with a trailing slash, so the label must include it.
        tap("Download/");
        tap(name);
    }

    /**
     * Scans the latest dialog's list for an adapter item equal to the label and clicks it; a test
     * fails if no entry matches.
     */
    private static void tap(String label) {
        ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (label.equals(entries.getAdapter().getItem(i))) {
                entries.performItemClick(null, i, i);
                // Idling runs the work posted by the click before the next tap looks for the
                // newest dialog.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("The storage chooser shows no " + label);
    }

    /** The list's column labels, then each row's values. */
    private static String table(String name) {
        // findFirst returns the first list with that name; a name with no stored list gives null
        // and the loop below throws.
        MailingList list = Realm.getDefaultInstance().where(MailingList.class).equalTo("name", name).findFirst();
        List<List<String>> table = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (Column column : list.getColumns()) {
            labels.add(column.getName());
        }
        table.add(labels);
        for (Row row : list.getRows()) {
            List<String> values = new ArrayList<>();
            // Values are taken in each row's own column order, through toString so non-text values
            // compare as text.
            for (Column column : row.getColumns()) {
                values.add(column.getValue().toString());
            }
            table.add(values);
        }
        return table.toString();
    }
}
