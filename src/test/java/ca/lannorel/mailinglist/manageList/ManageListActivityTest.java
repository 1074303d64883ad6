/*
 * Tests the main lists screen and supplies static helpers the other screen tests import:
 * storeList, idle, texts, find, latestDialog, press and start. setUp initializes DbHelper and
 * opens the default Realm before each test. Tests store lists directly, start the activity, read
 * the texts of shown items and popup menus, and check which activity each action starts and with
 * what extras. Helpers that click always idle the main looper afterwards, so posted work has run
 * before the next assertion.
 */
package ca.lannorel.mailinglist.manageList;

import static ca.lannorel.mailinglist.database.DbHelperTest.column;
import static ca.lannorel.mailinglist.database.DbHelperTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.addEntry.AddEntryActivity;
import ca.lannorel.mailinglist.createList.CreateListActivity;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.emailAll.EmailAllActivity;
import ca.lannorel.mailinglist.exportList.ExportListActivity;
import ca.lannorel.mailinglist.importContacts.ImportContactsActivity;
import ca.lannorel.mailinglist.importList.ImportListActivity;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageListActivityTest {

    /**
     * Set in setUp before each test; storeList takes db and realm so static callers can pass their
     * own.
     */
    private Context context;
    private DbHelper db;
    private Realm realm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DbHelper.initialize(context);
        realm = Realm.getDefaultInstance();
    }

    /** A list with a Name and an Email column and one entry per name/email pair. */
    public static MailingList storeList(DbHelper db, Realm realm, String name, String... namesAndEmails) {
        MailingList list = new MailingList();
        list.setName(name);
        // Columns are built with DbHelperTest.column; the last argument is given as null.
        list.addColumn(column("Name", ColumnType.NAME, 0, null));
        list.addColumn(column("Email", ColumnType.EMAIL_ADDRESS, 1, null));
        // The returned stored copy supplies the id each addRow call needs.
        MailingList stored = db.copyMailingList(realm, list);
        // Arguments are read in pairs: ("Bob", "b@x", "Ann", "a@x") adds two entries, and an odd
        // count throws on the missing email.
        for (int i = 0; i < namesAndEmails.length; i += 2) {
            db.addRow(realm, stored.getId(), row(namesAndEmails[i], namesAndEmails[i + 1]));
        }
        return stored;
    }

    public static void idle() {
        // Runs every task currently queued on the main looper, so clicks and posted updates take
        // effect before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view and all its children add nothing, so only what a user could see is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // EditText extends TextView, so it is excluded explicitly; typed input is not a shown
        // label.
        if (view instanceof TextView && !(view instanceof EditText)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Parent text comes before its children, giving depth-first screen order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Depth-first search returning the view itself if it matches, else the first match among
     * children in order, or null if none.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static AlertDialog latestDialog() {
        // The cast throws if the newest dialog is not the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(AlertDialog dialog, int button) {
        // Clicks the button, then idles so the dialog's handler has finished before the caller
        // checks results.
        dialog.getButton(button).performClick();
        idle();
    }

    public static ManageListActivity start() {
        // setup takes the activity through create, start and resume; idling then lets the list
        // load.
        ManageListActivity activity = Robolectric.buildActivity(ManageListActivity.class).setup().get();
        idle();
        return activity;
    }

    private static View listItem(Activity activity, int position) {
        // Uses the recycler's child index, which counts the item views currently laid out.
        return ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(position);
    }

    private List<String> listNames(Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.my_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.list_name)).getText().toString());
        }
        return names;
    }

    /** Opens a list's popup menu; with a title, picks that item, else returns the offered titles. */
    private List<String> popup(Activity activity, int position, String title) {
        listItem(activity, position).findViewById(R.id.list_menu).performClick();
        idle();
        // The popup's content is searched for its ListView rather than cast directly.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            String itemTitle = ((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString();
            titles.add(itemTitle);
            if (itemTitle.equals(title)) {
                menu.performItemClick(null, i, i);
                idle();
            }
        }
        return titles;
    }

    @Test
    public void startShowsTheListsAndTheBannerForAFreeUser() {
        storeList(db, realm, "Friends", "Bob", "bob@example.com", "Ann", "ann@example.com");
        storeList(db, realm, "Clients");

        ManageListActivity activity = start();

        List<String> first = texts(listItem(activity, 0));
        assertEquals("Friends", first.get(0));
        // Two entries were stored for Friends and none for Clients, so the counts read 2 and 0.
        assertTrue(first.contains("2 entries"));
        assertTrue(first.contains(" ACTIVE "));
        List<String> second = texts(listItem(activity, 1));
        assertEquals("Clients", second.get(0));
        assertTrue(second.contains("0 entries"));
        assertTrue(second.contains(" INACTIVE "));
        // A height above zero means the banner area was laid out for a user without the premium
        // preference.
        assertTrue(activity.findViewById(R.id.adsLinearLayout).getHeight() > 0);
    }

    /** Decoding the PNG needs the native graphics, as on a phone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aListWhoseLogoIsAFileShowsIt() throws Exception {
        File png = new File(context.getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4-by-4 bitmap written as PNG gives a real file for the logo to load.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MailingList list = storeList(db, realm, "Club");
        // The stored list is a managed Realm object, so its field can only change inside a write
        // transaction.
        realm.beginTransaction();
        list.setCustomLogoUri(Uri.fromFile(png).toString());
        realm.commitTransaction();

        ImageView logo = listItem(start(), 0).findViewById(R.id.customLogoImageView);

        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void theMenuStartsTheOtherScreensAndListsMadeThereShowOnReturn() {
        ActivityController<ManageListActivity> controller = Robolectric.buildActivity(ManageListActivity.class).setup();
        ManageListActivity activity = controller.get();
        // items and screens are parallel: the menu item at index i must start the screen at index
        // i.
        int[] items = {R.id.action_create_list, R.id.action_import_list, R.id.action_import_contacts, R.id.action_export_list};
        Class<?>[] screens = {CreateListActivity.class, ImportListActivity.class, ImportContactsActivity.class, ExportListActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The list is stored while the activity is stopped; resuming must then show it without a
        // fresh start.
        controller.pause().stop();
        storeList(db, realm, "Made elsewhere");
        controller.restart().start().resume();
        idle();

        assertEquals(Arrays.asList("Made elsewhere"), listNames(activity));
    }

    @Test
    public void anAdFreeUserHasNoBanner() {
        // The premium preference is committed before start so the activity reads it at creation.
        context.getSharedPreferences(context.getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean(context.getString(R.string.preference_premium_enabled), true).commit();
        storeList(db, realm, "Friends");

        ManageListActivity activity = start();

        assertEquals(0, activity.findViewById(R.id.adsLinearLayout).getHeight());
    }

    @Test
    public void aListMadeActiveOpensTheKiosk() {
        storeList(db, realm, "Friends");
        MailingList clients = storeList(db, realm, "Clients");
        ManageListActivity activity = start();

        // Activating Clients moves the active mark from Friends to Clients.
        listItem(activity, 1).findViewById(R.id.set_active).performClick();
        idle();
        assertTrue(texts(listItem(activity, 0)).contains(" INACTIVE "));
        assertTrue(texts(listItem(activity, 1)).contains(" ACTIVE "));

        // Clicking the now active list opens AddEntryActivity with the list's id under listId.
        listItem(activity, 1).findViewById(R.id.set_active).performClick();
        Intent kiosk = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEntryActivity.class.getName(), kiosk.getComponent().getClassName());
        assertEquals(clients.getId(), kiosk.getStringExtra("listId"));
    }

    @Test
    public void renameRefusesAnEmptyNameAndDeleteProtectsTheActiveList() {
        storeList(db, realm, "Friends");
        MailingList clients = storeList(db, realm, "Clients");
        ManageListActivity activity = start();

        popup(activity, 1, "Rename");
        // Confirming with no text typed is refused, and clients, a managed object, still reads
        // Clients.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a valid list name", ShadowToast.getTextOfLatestToast());
        assertEquals("Clients", clients.getName());

        popup(activity, 1, "Rename");
        AlertDialog dialog = latestDialog();
        // The first EditText in the dialog's view tree is the name field.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Customers");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Customers", db.getMailingList(realm, clients.getId()).getName());
        assertEquals(Arrays.asList("Friends", "Customers"), listNames(activity));

        // Friends at position 0 is the active list, so its delete is refused and both lists
        // remain.
        popup(activity, 0, "Delete");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot delete active list!"));
        assertEquals(2, db.getMailingListCount(realm));

        popup(activity, 1, "Delete");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, db.getMailingListCount(realm));
        assertEquals(Arrays.asList("Friends"), listNames(activity));
    }

    @Test
    public void listsSortByNameDescending() {
        storeList(db, realm, "Alpha");
        storeList(db, realm, "Charlie");
        storeList(db, realm, "Bravo");
        ManageListActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_sort_lists);
        AlertDialog dialog = latestDialog();
        // Item 1 of the sort choices is checked and confirmed, and the names come back in
        // descending order.
        dialog.getListView().setItemChecked(1, true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), listNames(activity));
    }

    @Test
    public void emailAllAddressesEveryoneOnTheList() {
        // Cid has an empty email, so only two addresses should be collected.
        MailingList friends = storeList(db, realm, "Friends", "Bob", "bob@example.com", "Cid", "", "Ann", "ann@example.com");
        storeList(db, realm, "Clients");
        ManageListActivity activity = start();
        // Clients has no entries, and its menu offers no Email all item.
        assertFalse(popup(activity, 1, null).contains("Email all"));

        popup(activity, 0, "Email all");
        Intent emailAll = shadowOf(activity).getNextStartedActivity();
        assertEquals(friends.getId(), emailAll.getStringExtra("mailingListId"));

        // Only create is run: the chooser must already be started and the activity finishing with
        // RESULT_OK by then.
        EmailAllActivity emailActivity = Robolectric.buildActivity(EmailAllActivity.class, emailAll).create().get();
        Intent chooser = shadowOf(emailActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // BCC holds the non-empty addresses in entry order, skipping Cid.
        assertArrayEquals(new String[]{"bob@example.com", "ann@example.com"}, email.getStringArrayExtra(Intent.EXTRA_BCC));
        assertTrue(emailActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(emailActivity).getResultCode());
    }
}
