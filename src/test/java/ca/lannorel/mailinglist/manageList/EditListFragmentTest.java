/*
 * Tests the column editor reached from the main screen. setUp stores a Guests list with Name and
 * Email columns and two entries, then opens its popup menu and picks Edit. Each test then edits,
 * deletes, adds or drags a column. It checks both the rows shown in columnsView and the stored
 * list, whose own columns and every row's columns must change together. stored() rereads the list
 * by listId on each call, so assertions see what was written.
 */
package ca.lannorel.mailinglist.manageList;

import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.idle;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.latestDialog;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.press;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.start;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.storeList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditListFragmentTest {

    private Realm realm;
    private String listId;
    private ManageListActivity activity;
    private RecyclerView columnsView;

    @Before
    public void setUp() {
        DbHelper db = DbHelper.initialize(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        // storeList puts Name at order 0 and Email at order 1, the positions the tests refer to.
        listId = storeList(db, realm, "Guests", "Ann", "ann@example.com", "Bob", "bob@example.com").getId();

        // From the main screen: the list's popup menu, then Edit.
        activity = start();
        RecyclerView lists = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Child 0 is the only stored list, so its menu button belongs to Guests.
        lists.getChildAt(0).findViewById(R.id.list_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        clickItem(items, "Edit");
        idle();
        // Checking the title confirms the edit screen is showing before columnsView is looked up.
        assertEquals("Edit Columns", activity.getTitle().toString());
        columnsView = (RecyclerView) activity.findViewById(R.id.recycler_view_edit_list);
    }

    /**
     * Matches on each adapter item's toString and passes the shown child view and item id to the
     * click; a missing text throws so setUp fails.
     */
    private static void clickItem(ListView items, String text) {
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("No item " + text);
    }

    private MailingList stored() {
        return DbHelper.getInstance().getMailingList(realm, listId);
    }

    private View columnRow(int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so callers
        // only use positions on screen.
        return columnsView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String shownName(int position) {
        return ((TextView) columnRow(position).findViewById(R.id.column_name)).getText().toString();
    }

    /** Fills the column dialog that is showing and presses Save. */
    private void save(String name, ColumnType type, Boolean optional) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.column_name_edit)).setText(name);
        Spinner types = (Spinner) dialog.findViewById(R.id.column_type_edit);
        // The spinner index is the type's position in ColumnType.names(), so that order must match
        // the spinner's entries.
        types.setSelection(Arrays.asList(ColumnType.names()).indexOf(type.toString()));
        // A null optional leaves the checkbox as the dialog set it.
        if (optional != null) {
            ((CheckBox) dialog.findViewById(R.id.optionalCheckbox)).setChecked(optional);
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void editedColumnIsSavedInTheListAndEveryEntry() {
        assertEquals("Email", shownName(1));
        columnRow(1).findViewById(R.id.column_edit).performClick();
        // Optional true must store the column as not mandatory, checked below.
        save("Mail", ColumnType.TEXT, true);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Mail", shownName(1));
        MailingList list = stored();
        // The same index is checked in the list's columns and in both rows' columns.
        for (List<Column> columns : Arrays.asList(list.getColumns(), list.getRows().get(0).getColumns(),
                list.getRows().get(1).getColumns())) {
            assertEquals("Mail", columns.get(1).getName());
            assertEquals(ColumnType.TEXT, columns.get(1).getDataType());
            assertFalse(columns.get(1).isMandatory());
        }
        // Renaming keeps each row's stored value.
        assertEquals("bob@example.com", list.getRows().get(1).getColumns().get(1).getValue());

        // Back returns to the lists.
        activity.onBackPressed();
        idle();
        // The lists view is back, so Back left the edit screen.
        assertNotNull(activity.findViewById(R.id.my_recycler_view));
    }

    @Test
    public void emptyLabelIsRefused() {
        columnRow(0).findViewById(R.id.column_edit).performClick();
        // Refused before any write: both the list's label and the row's copy stay Name.
        save("", ColumnType.NAME, null);

        assertEquals("Please enter a valid column name", ShadowToast.getTextOfLatestToast());
        assertEquals("Name", stored().getColumns().get(0).getName());
        assertEquals("Name", stored().getRows().get(0).getColumns().get(0).getName());
    }

    @Test
    public void deletedColumnIsResetInTheListAndEveryEntry() {
        columnRow(0).findViewById(R.id.column_delete).performClick();
        AlertDialog dialog = latestDialog();
        // Delete asks for confirmation; the positive button confirms.
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // Delete resets the column in place rather than removing it: position 0 stays with an
        // empty name and value and is not mandatory, while Email keeps index 1.
        assertEquals("", shownName(0));
        MailingList list = stored();
        for (List<Column> columns : Arrays.asList(list.getColumns(), list.getRows().get(0).getColumns())) {
            assertEquals("", columns.get(0).getName());
            assertEquals("", columns.get(0).getValue());
            assertFalse(columns.get(0).isMandatory());
        }
        assertEquals("Email", list.getColumns().get(1).getName());
    }

    @Test
    public void addedColumnGoesToTheListAndEveryEntry() {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_column));
        save("Phone", ColumnType.PHONE, null);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(3, columnsView.getAdapter().getItemCount());
        assertEquals("Phone", shownName(2));
        MailingList list = stored();
        for (List<Column> columns : Arrays.asList(list.getColumns(), list.getRows().get(0).getColumns(),
                list.getRows().get(1).getColumns())) {
            assertEquals(3, columns.size());
            assertEquals("Phone", columns.get(2).getName());
            assertEquals(ColumnType.PHONE, columns.get(2).getDataType());
            // The new column takes order 2, after the existing 0 and 1, in the list and in every
            // row.
            assertEquals(2, columns.get(2).getOrder());
        }
    }

    @Test
    public void columnDraggedFromFirstToLastPlaceStaysThere() {
        // Long press on the first row, then drag it below the last one.
        View first = columnRow(0);
        // The touch starts at the centre of the first row, in recycler coordinates.
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        columnsView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock a second passes the long-press delay, so the following moves drag
        // the row instead of scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One pixel below the second row's bottom, so the dragged row must pass the last one
        // entirely.
        float target = columnRow(1).getBottom() + 1;
        // Moves in 5-pixel steps, idling after each so the drag handler can swap rows as the
        // finger crosses them.
        for (float step = y; step <= target; step += 5) {
            long now = SystemClock.uptimeMillis();
            columnsView.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, step, 0));
            idle();
        }
        // Lifting at the target ends the drag and lets the new order be saved.
        columnsView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target, 0));
        idle();

        assertEquals("Email", shownName(0));
        assertEquals("Name", shownName(1));
        MailingList list = stored();
        // Every row's column at index 1 is now Name with order 1, and Bob's value moved with it.
        for (Row row : list.getRows()) {
            assertEquals("Name", row.getColumns().get(1).getName());
            assertEquals(1, row.getColumns().get(1).getOrder());
        }
        assertEquals("Bob", list.getRows().get(1).getColumns().get(1).getValue());
        assertEquals("Name", list.getColumns().get(1).getName());
    }
}
