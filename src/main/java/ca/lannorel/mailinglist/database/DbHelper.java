/*
 * Stores mailing lists, their header columns and their rows in Realm behind one shared helper.
 * initialize must run first: it sets up Realm with schema version 2 and CustomRealmMigration as
 * the default configuration. Every data method works on the Realm instance the caller passes in.
 * Most write methods open and commit their own transaction, then call touchMailingList, which runs
 * a second transaction to stamp the list's updated date. Column edits are applied both to the
 * list's header column and to the cell at the same index in every row, so each row must keep the
 * header's column count and order.
 */
package ca.lannorel.mailinglist.database;

import android.content.Context;
import android.util.Log;

import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;
import ca.lannorel.mailinglist.database.migration.CustomRealmMigration;
import ca.lannorel.mailinglist.util.SharedPrefs;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbHelper
{
    /**
     * Kept only so reportRealmNull can read the ad-free flag.
     */
    private Context context;
    /**
     * Replaced on every initialize call; getInstance returns whichever helper was built last.
     */
    private static DbHelper instance;

    private DbHelper(Context context)
    {
        this.context = context;

        Realm.init(context);
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schemaVersion(2)
                .migration(new CustomRealmMigration())
                .build();
        Realm.setDefaultConfiguration(configuration);
    }

    /**
     * Results and errors both travel as Object: successes carry query results, the renamed list or
     * the deleted id, and errors carry a message string.
     */
    public interface DbCallback
    {
        void onSuccess(Object object);
        void onError(Object object);
    }

    public static DbHelper initialize(Context context)
    {
        // Each call builds a new helper and runs Realm.init and the default configuration again.
        instance = new DbHelper(context);
        return instance;
    }

    public static DbHelper getInstance()
    {
        if (instance == null)
        {
            // Only logs; the caller still receives null when initialize has not been called.
            Log.e("DbHelper", "Realm not initialized. Call getInstance(context) first!");
        }

        return instance;
    }

    /**
     * Wraps copyToRealm in its own transaction, so it must not be called while the Realm is
     * already in a transaction. The return value is the managed copy, not the object passed in.
     */
    private <T extends RealmModel> T copyIntoRealm(Realm realm, T object)
    {
        realm.beginTransaction();
        T copy = realm.copyToRealm(object);
        realm.commitTransaction();
        return copy;
    }


    // ===========================
    //  MailingList Database Methods
    // ===========================

    public int getMailingListCount(Realm realm)
    {
        // Realm counts as long; the value is narrowed to int.
        return Long.valueOf(realm.where(MailingList.class).count()).intValue();
    }

    public void getMailingLists(Realm realm, DbCallback callback)
    {
        // The callback runs synchronously with every stored list, unsorted.
        callback.onSuccess(realm.where(MailingList.class).findAll());
    }

    public void getSortedMailingLists(Realm realm, boolean sortDescending, DbCallback callback)
    {
        // Sorts on the "name" field; sortDescending picks Sort.DESCENDING, otherwise ascending.
        callback.onSuccess(realm.where(MailingList.class).findAllSorted("name", sortDescending ? Sort.DESCENDING : Sort.ASCENDING));
    }

    public MailingList getMailingList(Realm realm, String id)
    {
        // Only this lookup checks for a null Realm: it reports the case to analytics and returns
        // null instead of querying.
        if (realm == null) {
            reportRealmNull("getMailingList: " + id);
            return null;
        }

        // findFirst yields null when no list has this id.
        return realm.where(MailingList.class).equalTo("id", id).findFirst();
    }

    public MailingList copyMailingList(Realm realm, MailingList list)
    {
        if (list != null)
        {
            return copyIntoRealm(realm, list);
        }
        else
        {
            Log.e("DbHelper", "Cannot create mailing list from null object");
            return null;
        }
    }

    public void renameMailingList(Realm realm, MailingList list, String name, DbCallback callback)
    {
        if (list != null)
        {
            // executeTransaction commits after execute returns, so onSuccess is called while the
            // transaction is still open.
            realm.executeTransaction(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {
                    list.setName(name);
                    realm.copyToRealmOrUpdate(list);
                    callback.onSuccess(list);
                }
            });
        }
        else
        {
            Log.e("DbHelper", "Could not find mailing list to rename");
            callback.onError("Could not find mailing list to rename");
        }
    }

    public void deleteMailingList(Realm realm, String id, DbCallback callback)
    {
        // All lists with the id are fetched, but deleteFromRealm(0) removes only the first match.
        RealmResults<MailingList> listToDelete = realm.where(MailingList.class).equalTo("id", id).findAll();
        if (listToDelete != null && !listToDelete.isEmpty())
        {
            Log.d("DbHelper", "Deleting list: " + listToDelete.get(0).getName());
            realm.beginTransaction();
            listToDelete.deleteFromRealm(0);
            realm.commitTransaction();
            callback.onSuccess(id);
        }
        else
        {
            Log.e("DbHelper", "Could not find mailing list with id: " + id);
            callback.onError("Could not find mailing list with id: " + id);
        }
    }

    public void touchMailingList(Realm realm, String id)
    {
        // Stamps the list with the current time; this is the second transaction that follows most
        // edits.
        setMailingListDate(realm, id, new Date());
    }

    public void setMailingListDate(Realm realm, String id, Date date)
    {
        // The id must exist: getMailingList's result is dereferenced without a check inside the
        // open transaction.
        realm.beginTransaction();
        getMailingList(realm, id).setUpdatedDate(date);
        realm.commitTransaction();
    }


    // ======================
    //  Column Database Methods
    // ======================

    public Column copyColumn(Realm realm, Column column)
    {
        if (column != null)
        {
            return copyIntoRealm(realm, column);
        }
        else
        {
            Log.e("DbHelper", "Cannot create column from null object");
            return null;
        }
    }

    /**
     * columnIndex must be valid for the header and for every row. Unlike the other column edits,
     * this one does not touch the list's date.
     */
    public void resetColumn(Realm realm, String listId, int columnIndex)
    {
        MailingList list = getMailingList(realm, listId);
        if (list != null)
        {
            realm.beginTransaction();

            // Reset the column itself
            Column dbColumn = list.getColumns().get(columnIndex);
            // The same reset is then applied to the matching cell of every row, so header and
            // cells stay alike.
            dbColumn.reset();

            // Reset each cell in that column
            List<Row> rows = list.getRows();
            for (int r = 0; r < rows.size(); r++)
            {
                Column cell = rows.get(r).getColumns().get(columnIndex);
                cell.reset();
            }

            realm.commitTransaction();
        }
    }

    public void updateColumn(Realm realm, String listId, int columnIndex, Column newColumn)
    {
        MailingList list = getMailingList(realm, listId);
        if (list != null)
        {
            realm.beginTransaction();

            // Update the column
            List<Column> dbCols = list.getColumns();
            // The column's label is set from the new column's name.
            dbCols.get(columnIndex).setName(newColumn.getName());
            // Data type and mandatory flag are copied alongside the name, to the header and then
            // to each row's cell at columnIndex.
            dbCols.get(columnIndex).setDataType(newColumn.getDataType());
            dbCols.get(columnIndex).setMandatory(newColumn.isMandatory());

            // Update each cell
            List<Row> rows = list.getRows();
            for (int r = 0; r < rows.size(); r++)
            {
                List<Column> cols = rows.get(r).getColumns();
                cols.get(columnIndex).setName(newColumn.getName());
                cols.get(columnIndex).setDataType(newColumn.getDataType());
                cols.get(columnIndex).setMandatory(newColumn.isMandatory());
            }

            realm.commitTransaction();
            touchMailingList(realm, listId);
        }
    }

    /**
     * Bubbles the column at fromPosition to toPosition by adjacent swaps, giving each swapped pair
     * an order equal to its new index. For example, moving 1 to 3 swaps indexes 1 and 2, then 2
     * and 3. The moved column ends at index 3 with order 3, and the old columns at 2 and 3 shift
     * to orders 1 and 2. When both positions are equal neither loop runs, but the date is still
     * touched.
     */
    public void moveColumn(Realm realm, String listId, int fromPosition, int toPosition)
    {
        MailingList list = getMailingList(realm, listId);
        if (list != null)
        {
            List<Column> listCols = list.getColumns();
            realm.beginTransaction();

            // Set the orders of the header columns
            if (fromPosition < toPosition)
            {
                for (int i = fromPosition; i < toPosition; i++)
                {
                    Column col = listCols.get(i);
                    col.setOrder(i + 1);
                    listCols.get(i + 1).setOrder(i);
                    Collections.swap(listCols, i, i + 1);
                }

            }
            else
            {
                for (int i = fromPosition; i > toPosition; i--)
                {
                    Column col = listCols.get(i);
                    col.setOrder(i - 1);
                    listCols.get(i - 1).setOrder(i);
                    Collections.swap(listCols, i, i - 1);
                }
            }

            // Set the orders of the cells in the body
            List<Row> rows = list.getRows();
            // Each row's cells are reordered with the same swaps as the header, keeping the cell
            // indexes aligned with the header columns.
            for (int r = 0; r < rows.size(); r++)
            {
                List<Column> columns = rows.get(r).getColumns();

                if (fromPosition < toPosition)
                {
                    for (int i = fromPosition; i < toPosition; i++)
                    {
                        Column col = columns.get(i);
                        col.setOrder(i + 1);
                        columns.get(i + 1).setOrder(i);
                        Collections.swap(columns, i, i + 1);
                    }

                }
                else
                {
                    for (int i = fromPosition; i > toPosition; i--)
                    {
                        Column col = columns.get(i);
                        col.setOrder(i - 1);
                        columns.get(i - 1).setOrder(i);
                        Collections.swap(columns, i, i - 1);
                    }
                }
            }

            realm.commitTransaction();
            touchMailingList(realm, listId);
        }
    }

    public void addColumn(Realm realm, String listId, Column column)
    {
        MailingList list = getMailingList(realm, listId);
        if (list != null)
        {
            realm.beginTransaction();
            // The one column object is appended to the header and to every row, so the new cell
            // sits at the same last index everywhere.
            list.addColumn(column);

            // Add new column to each row
            List<Row> rows = list.getRows();
            for (int r = 0; r < rows.size(); r++)
            {
                rows.get(r).addColumn(column);
            }

            realm.commitTransaction();
            touchMailingList(realm, listId);
        }
    }


    // ===================
    //  Row Database Methods
    // ===================

    public void sortRowsByColumn(Realm realm, String listId, Column column, boolean sortDescending)
    {
        MailingList list = getMailingList(realm, listId);
        if (list != null)
        {
            realm.beginTransaction();
            // Rows are compared by the cell at the column's order index. Descending order reverses
            // the ascending result, so rows with equal keys also appear in reversed order.
            Collections.sort(list.getRows(), Row.comparatorByColumn(column.getOrder()));
            if (sortDescending)
            {
                Collections.reverse(list.getRows());
            }
            realm.commitTransaction();
            touchMailingList(realm, listId);
        }
    }

    public void sortRows(Realm realm, String listId, boolean sortDescending)
    {
        MailingList list = getMailingList(realm, listId);
        if (list != null)
        {
            realm.beginTransaction();
            // The same ascending-sort-then-reverse approach, keyed on each row's created date.
            Collections.sort(list.getRows(), Row.comparatorByCreatedDate());
            if (sortDescending)
            {
                Collections.reverse(list.getRows());
            }
            realm.commitTransaction();
            touchMailingList(realm, listId);
        }
    }

    public void deleteRow(Realm realm, String listId, String rowId)
    {
        // The row is looked up by id across all rows; listId is used only to touch that list's
        // date afterwards.
        RealmResults<Row> rowToDelete = realm.where(Row.class).equalTo("id", rowId).findAll();
        if (rowToDelete != null && !rowToDelete.isEmpty())
        {
            Log.d("DbHelper", "Deleting row: " + rowToDelete.get(0).getId());
            realm.beginTransaction();
            rowToDelete.deleteFromRealm(0);
            realm.commitTransaction();
            touchMailingList(realm, listId);
        }
        else
        {
            Log.e("DbHelper", "Could not find row with id: " + rowId);
        }
    }

    public void setRowValues(Realm realm, String listId, Row row, List<Column> columns)
    {
        if (row != null && columns != null)
        {
            realm.beginTransaction();
            // The row's cells are replaced wholesale by the given columns inside one transaction.
            row.setColumns(columns);
            realm.commitTransaction();
            touchMailingList(realm, listId);
        }
        else
        {
            Log.e("DbHelper", "Invalid row or column list!");
        }
    }

    public List<Row> getRows(Realm realm, String listId)
    {
        MailingList list = getMailingList(realm, listId);
        if (list != null)
        {
            // Returns the list's own row collection rather than a copy.
            return list.getRows();
        }
        else
        {
            Log.e("DbHelper", "Couldn't find mailing list with id: " + listId);
            return null;
        }
    }

    public Row getRow(Realm realm, String rowId)
    {
        return realm.where(Row.class).equalTo("id", rowId).findFirst();
    }

    private Row copyRow(Realm realm, Row rowObject)
    {
        if (rowObject != null)
        {
            return copyIntoRealm(realm, rowObject);
        }
        else
        {
            Log.e("DbHelper", "Cannot create row from null object");
            return null;
        }
    }

    public void addRow(Realm realm, String listId, Row rowObject)
    {
        // The row is copied into Realm in its own transaction before the list lookup, so it is
        // stored even when no list matches listId.
        Row row = copyRow(realm, rowObject);
        MailingList list = getMailingList(realm, listId);

        if (list != null)
        {
            realm.beginTransaction();
            list.addRow(row);
            realm.commitTransaction();
            touchMailingList(realm, listId);
        }
        else
        {
            Log.e("DbHelper", "Couldn't find mailing list with id: " + listId);
        }
    }

    private void reportRealmNull(String details)
    {
        // The analytics event carries the caller's details and whether the user is ad-free.
        Map<String, String> params = new HashMap<>();
        params.put("Details", details);
        params.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(context)));
        Analytics.getInstance().logEvent("RealmNull", params);
    }
}
