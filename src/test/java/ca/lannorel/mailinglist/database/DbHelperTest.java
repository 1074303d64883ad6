/*
 * Exercises DbHelper against the default Realm. setUp initializes the helper and opens one Realm
 * instance, which the tests pass to every DbHelper call. Lists are built in memory with the column
 * and row factories and stored with copyMailingList, and rows are then added under the stored
 * list's id. Several tests close and reopen the Realm to show that changes were persisted, not
 * merely held by the open instance. The callback-style methods report into a shared list that the
 * assertions index in call order, and the last test checks that initialize migrates a store
 * written at schema version 0.
 */
package ca.lannorel.mailinglist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private Context context;
    private DbHelper db;
    private Realm realm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The helper is initialized before the default instance is opened, and the migration test
        // relies on this same order.
        db = DbHelper.initialize(context);
        realm = Realm.getDefaultInstance();
    }

    /**
     * Builds an unmanaged column with its label, type, position and cell value; templates on a
     * list pass a null value.
     */
    public static Column column(String label, ColumnType type, int order, String value) {
        Column column = new Column();
        column.setName(label);
        column.setDataType(type);
        column.setOrder(order);
        column.setValue(value);
        return column;
    }

    /**
     * Each row holds its own Name and Email cells at positions 0 and 1, matching the list's
     * template columns.
     */
    public static Row row(String name, String email) {
        Row row = new Row();
        row.setColumns(Arrays.asList(column("Name", ColumnType.NAME, 0, name),
                column("Email", ColumnType.EMAIL_ADDRESS, 1, email)));
        return row;
    }

    private MailingList list(String name, Row... rows) {
        MailingList list = new MailingList();
        list.setName(name);
        list.addColumn(column("Name", ColumnType.NAME, 0, null));
        list.addColumn(column("Email", ColumnType.EMAIL_ADDRESS, 1, null));
        // Rows are added by the id of the returned stored copy, after the list itself has been
        // saved.
        MailingList stored = db.copyMailingList(realm, list);
        for (Row row : rows) {
            db.addRow(realm, stored.getId(), row);
        }
        return stored;
    }

    /**
     * Reads the cell at one column index from each row as text, in row order; a null cell value
     * would throw.
     */
    private static List<String> values(List<Row> rows, int column) {
        List<String> values = new ArrayList<>();
        for (Row row : rows) {
            values.add(row.getColumns().get(column).getValue().toString());
        }
        return values;
    }

    @Test
    public void listIsReadBackAfterTheStoreIsReopened() {
        String id = list("Guests", row("Ann", "ann@example.com"), row("Bob", "bob@example.com")).getId();
        // Closing and reopening below proves that the data comes from the store, not from this
        // instance.
        realm.close();

        realm = Realm.getDefaultInstance();
        MailingList list = db.getMailingList(realm, id);
        assertEquals("Guests", list.getName());
        assertEquals("Email", list.getColumns().get(1).getName());
        assertEquals(ColumnType.EMAIL_ADDRESS, list.getColumns().get(1).getDataType());
        // Both rows added through addRow are counted on the reread list, and the second row is
        // Bob's.
        assertEquals(2, list.getRowCount());
        assertEquals("bob@example.com", list.getRows().get(1).getColumns().get(1).getValue());
        assertEquals(1, db.getMailingListCount(realm));
    }

    @Test
    public void listsAreRenamedDeletedAndSortedByName() {
        MailingList beta = list("Beta");
        list("Alpha");
        final List<Object> results = new ArrayList<>();
        // Results arrive in call order: rename at index 0, ascending at 1, descending at 2, the
        // first delete at 3 and the second delete at 4; the indexes assume that each call reports
        // before it returns.
        DbHelper.DbCallback callback = new DbHelper.DbCallback() {
            @Override
            public void onSuccess(Object object) {
                results.add(object);
            }

            @Override
            public void onError(Object object) {
                results.add("error: " + object);
            }
        };

        db.renameMailingList(realm, beta, "Gamma", callback);
        // false sorts by name ascending, putting Alpha first, and true sorts descending, putting
        // Gamma first.
        db.getSortedMailingLists(realm, false, callback);
        db.getSortedMailingLists(realm, true, callback);
        List<?> ascending = (List<?>) results.get(1);
        List<?> descending = (List<?>) results.get(2);
        assertEquals("Alpha", ((MailingList) ascending.get(0)).getName());
        assertEquals("Gamma", ((MailingList) descending.get(0)).getName());

        db.deleteMailingList(realm, beta.getId(), callback);
        assertEquals(beta.getId(), results.get(3));
        // The descending result fetched earlier now holds one list, so it follows later changes
        // instead of being a fixed copy.
        assertEquals(1, descending.size());
        assertNull(db.getMailingList(realm, beta.getId()));
        db.deleteMailingList(realm, beta.getId(), callback);
        // Deleting an id that no longer exists is reported through onError.
        assertTrue(results.get(4).toString().startsWith("error"));
    }

    @Test
    public void rowsAreEditedDeletedAndSorted() {
        Row carl = row("Carl", "c@example.com");
        carl.b(new Date(3000));
        Row ann = row("Ann", "a@example.com");
        ann.b(new Date(1000));
        Row bea = row("Bea", "b@example.com");
        bea.b(new Date(2000));
        MailingList list = list("Guests", carl, ann, bea);
        String id = list.getId();

        // Column 0 ascending orders by name: Ann, Bea, Carl. Column 1 descending orders by email,
        // c, b, a: Carl, Bea, Ann.
        db.sortRowsByColumn(realm, id, list.getColumns().get(0), false);
        assertEquals(Arrays.asList("Ann", "Bea", "Carl"), values(db.getRows(realm, id), 0));
        db.sortRowsByColumn(realm, id, list.getColumns().get(1), true);
        assertEquals(Arrays.asList("Carl", "Bea", "Ann"), values(db.getRows(realm, id), 0));
        // Without a column, sortRows gives the same two orders for these rows.
        db.sortRows(realm, id, false);
        assertEquals(Arrays.asList("Ann", "Bea", "Carl"), values(db.getRows(realm, id), 0));
        db.sortRows(realm, id, true);
        assertEquals(Arrays.asList("Carl", "Bea", "Ann"), values(db.getRows(realm, id), 0));

        // Replaces all of Ann's cell values through the row fetched by its id.
        db.setRowValues(realm, id, db.getRow(realm, ann.getId()), Arrays.asList(
                column("Name", ColumnType.NAME, 0, "Anna"), column("Email", ColumnType.EMAIL_ADDRESS, 1, "anna@example.com")));
        db.deleteRow(realm, id, carl.getId());

        realm.close();
        realm = Realm.getDefaultInstance();
        // The last sort order persists after reopening: Carl, Bea, Ann without the deleted Carl
        // leaves Bea and then Anna.
        assertEquals(Arrays.asList("Bea", "Anna"), values(db.getRows(realm, id), 0));
        assertEquals("anna@example.com", db.getRows(realm, id).get(1).getColumns().get(1).getValue());
        assertNull(db.getRow(realm, carl.getId()));
    }

    @Test
    public void columnsAreAddedUpdatedMovedAndReset() {
        String id = list("Guests", row("Ann", "a@example.com"), row("Bob", "b@example.com")).getId();

        // Adds Phone at position 2, after Name and Email.
        db.addColumn(realm, id, column("Phone", ColumnType.PHONE, 2, null));
        Column update = column("Mail", ColumnType.TEXT, 1, null);
        update.setMandatory(false);
        // Turns column 1, Email, into an optional TEXT column named Mail; the assertions expect
        // the existing row values to be kept.
        db.updateColumn(realm, id, 1, update);
        // Moving column 0 to 2 turns Name, Mail, Phone into Mail, Phone, Name and gives Name order
        // 2; the cells in each row move with it, as Bob's row shows.
        db.moveColumn(realm, id, 0, 2);

        MailingList list = db.getMailingList(realm, id);
        assertEquals("Mail", list.getColumns().get(0).getName());
        assertEquals(ColumnType.TEXT, list.getColumns().get(0).getDataType());
        assertFalse(list.getColumns().get(0).isMandatory());
        assertEquals("Phone", list.getColumns().get(1).getName());
        assertEquals("Name", list.getColumns().get(2).getName());
        assertEquals(2, list.getColumns().get(2).getOrder());
        Row bob = list.getRows().get(1);
        assertEquals("Mail", bob.getColumns().get(0).getName());
        assertEquals("b@example.com", bob.getColumns().get(0).getValue());
        assertEquals("Phone", bob.getColumns().get(1).getName());
        assertEquals("Bob", bob.getColumns().get(2).getValue());

        // Resetting column 2 (Name) blanks the list template and every row cell: empty name, empty
        // value, not mandatory.
        db.resetColumn(realm, id, 2);
        list = db.getMailingList(realm, id);
        Column reset = list.getRows().get(0).getColumns().get(2);
        assertEquals("", reset.getName());
        assertEquals("", reset.getValue());
        assertFalse(reset.isMandatory());
        assertEquals("", list.getColumns().get(2).getName());
    }

    @Test
    public void storeAtSchemaVersionZeroIsMigrated() {
        realm.close();
        // A plain configuration at schema version 0 becomes the default, so this list is written
        // without the helper's configuration.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(0).build());
        Realm old = Realm.getDefaultInstance();
        MailingList list = new MailingList();
        list.setName("Old");
        old.beginTransaction();
        old.copyToRealm(list);
        old.commitTransaction();
        old.close();
        // Clears earlier log output so that only messages from the next initialize are inspected.
        ShadowLog.clear();

        // Initializing again makes the helper's configuration the default; opening the store under
        // it is expected to migrate from version 0.
        db = DbHelper.initialize(context);
        realm = Realm.getDefaultInstance();
        assertEquals("Old", db.getMailingList(realm, list.getId()).getName());
        boolean migrated = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CustomRealmMigration")) {
            // Set to true if any message under the migration tag reports version 0.
            migrated |= item.msg.equals("oldVersion = 0");
        }
        assertTrue(migrated);
    }
}
