/*
 * Robolectric tests of the screen that shows one mailing list's entries as cards: sorting, adding
 * from the menu, deleting and editing. setUp stores a three-entry list, starts ManageListActivity
 * and clicks the first card of the lists view to open its entries. Each test drives menu items,
 * dialogs or long-press actions, calls idle() so the queued work runs, and then checks two things:
 * the order read back from the database (storedNames) and the order of the cards on screen
 * (shownNames).
 */
package ca.lannorel.mailinglist.manageList;

import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.idle;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.latestDialog;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.press;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.start;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.storeList;
import static ca.lannorel.mailinglist.manageList.ManageListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowListRowsFragmentTest {

    private DbHelper db;
    private Realm realm;
    /**
     * Kept so storedNames can reload this list by id after the screen has changed it.
     */
    private MailingList friends;
    private ManageListActivity activity;

    /** Shows the entries of a list of three. */
    @Before
    public void setUp() {
        db = DbHelper.initialize(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        friends = storeList(db, realm, "Friends", "Bob", "bob@example.com", "Ann", "ann@example.com", "Cid", "cid@example.com");
        activity = start();
        ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        idle();
    }

    /**
     * Looked up on each call, so it always gives the view on screen after a refresh.
     */
    private RecyclerView cards() {
        return activity.findViewById(R.id.recycler_view_list_rows);
    }

    /**
     * Takes the first text of each attached card, for example "Name:  Bob" with two spaces. Only
     * laid-out children are read, so cards outside the screen are not counted.
     */
    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards().getChildCount(); i++) {
            names.add(texts(cards().getChildAt(i)).get(0));
        }
        return names;
    }

    /**
     * Reloads the list on each call and takes the first column value of each row. This shows what
     * the screen actually wrote to storage, in stored order.
     */
    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Row row : db.getMailingList(realm, friends.getId()).getRows()) {
            names.add(row.getColumns().get(0).getValue().toString());
        }
        return names;
    }

    /**
     * Long-presses the card's inner list_rows_card view and idles so the action menu appears. It
     * then clicks the action by id and idles again, so the resulting dialog or form is shown.
     */
    private void longPressAndPick(int card, int action) {
        cards().getChildAt(card).findViewById(R.id.list_rows_card).performLongClick();
        idle();
        activity.findViewById(action).performClick();
        idle();
    }

    @Test
    public void entriesSortByAColumnDescending() {
        // The starting order follows storage order (Bob, Ann, Cid) and is not alphabetical.
        assertEquals(Arrays.asList("Name:  Bob", "Name:  Ann", "Name:  Cid"), shownNames());

        shadowOf(activity).clickMenuItem(R.id.action_sort_by);
        // The expected result Cid, Bob, Ann is descending by name, which shows that the negative
        // button picks descending order. The sort is also written to storage, not only applied to
        // the view.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList("Cid", "Bob", "Ann"), storedNames());
        assertEquals(Arrays.asList("Name:  Cid", "Name:  Bob", "Name:  Ann"), shownNames());
    }

    /**
     * The taller h720dp screen leaves room to lay out four cards, which shownNames needs because
     * it reads only attached children.
     */
    @Test
    @Config(qualifiers = "h720dp")
    public void anEntryAddedFromTheMenuShows() {
        shadowOf(activity).clickMenuItem(R.id.action_add_entry);
        idle();
        // The add form is the fragment tagged ADD_ENTRY_DIALOG. Its field rows follow column
        // order: row 0 is the name and row 1 is the email.
        View form = activity.getSupportFragmentManager().findFragmentByTag("ADD_ENTRY_DIALOG").getView();
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        ((EditText) fields.getChildAt(0).findViewById(R.id.columnValue)).setText("Dee");
        ((EditText) fields.getChildAt(1).findViewById(R.id.columnValue)).setText("dee@example.com");
        form.findViewById(R.id.submitButton).performClick();
        idle();

        // A new entry is appended after the existing ones.
        assertEquals(Arrays.asList("Bob", "Ann", "Cid", "Dee"), storedNames());
        assertEquals(Arrays.asList("Name:  Bob", "Name:  Ann", "Name:  Cid", "Name:  Dee"), shownNames());
    }

    @Test
    public void anEntryIsDeletedAndAnotherEdited() {
        // Card 0 is Bob; the delete takes effect only after the confirmation dialog's positive
        // button.
        longPressAndPick(0, R.id.action_deleterow);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Ann", "Cid"), storedNames());
        assertEquals(Arrays.asList("Name:  Ann", "Name:  Cid"), shownNames());

        // After the delete, card 1 is Cid. The edit form is tagged ADD_ENTRY_DIALOG_EDIT and opens
        // already filled with that entry's values.
        longPressAndPick(1, R.id.action_editrow);
        DialogFragment form = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ADD_ENTRY_DIALOG_EDIT");
        RecyclerView fields = form.getView().findViewById(R.id.recyclerView);
        EditText name = fields.getChildAt(0).findViewById(R.id.columnValue);
        assertEquals("Cid", name.getText().toString());
        name.setText("Cyd");
        form.getView().findViewById(R.id.submitButton).performClick();
        idle();

        assertEquals("Updated entry", ShadowToast.getTextOfLatestToast());
        // The edited entry keeps its place, so Cyd stays second.
        assertEquals(Arrays.asList("Ann", "Cyd"), storedNames());
        assertEquals(Arrays.asList("Name:  Ann", "Name:  Cyd"), shownNames());
    }
}
