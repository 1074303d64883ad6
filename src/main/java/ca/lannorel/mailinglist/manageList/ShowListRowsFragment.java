/*
 * Shows the rows of one mailing list, chosen by the "listId" argument, and lets the user sort
 * them, long-press a row to start an action mode for editing or deleting it, and open an add-entry
 * dialog. The hosting activity must supply both OnFragmentInteractionListener and RealmProvider;
 * onAttach stores them, and every database call then goes through DbHelper with the provider's
 * current Realm. In list mode onViewCreated loads the MailingList and hands its rows to a
 * ShowListRowsAdapter in a RecyclerView; the action mode, sort dialog and delete dialog all work
 * on that adapter and refresh it afterwards. In table mode, header and cell lists are built on an
 * RxJava background thread and pushed into a TableView adapter when the stream completes.
 */
package ca.lannorel.mailinglist.manageList;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.addEntry.AddEntryFragment;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;
import ca.lannorel.mailinglist.models.table.Cell;
import ca.lannorel.mailinglist.models.table.LabelCell;
import ca.lannorel.mailinglist.models.table.TextCell;
import ca.lannorel.mailinglist.tableview.MailingListTableAdapter;
import ca.lannorel.mailinglist.tableview.TableViewListener;
import ca.lannorel.mailinglist.util.SharedPrefs;

import com.evrencoskun.tableview.TableView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShowListRowsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShowListRowsFragment extends Fragment {

    /**
     * Host activity, held only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Source of the Realm used for all reads and writes; set in onAttach and cleared in onDetach,
     * so it is null outside that window.
     */
    private RealmProvider realmProvider;

    private final String TAG = "ShowListRowsFragment";

    /**
     * Read from the "listId" argument in onCreate and passed to every DbHelper query and to both
     * entry dialogs.
     */
    private String listId;
    private MailingList mailingList;
    /**
     * Rows of the loaded list; onOptionsItemSelected reads the first one to get the column names
     * offered in the sort dialog.
     */
    private List<Row> rows = new ArrayList<>();

    /**
     * Created for each view in table mode and disposed in onDestroyView.
     */
    private DisposableObserver<String> loadObserver;

    // UI
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ShowListRowsAdapter rowsAdapter;

    private TableView tableView;
    private MailingListTableAdapter tableAdapter;

    // Dual pane
    private boolean tableMode = false;

    private ProgressBar progressBar;

    /**
     * Filled by buildTableData on the background thread and read by the load observer's onComplete
     * on the main thread.
     */
    private List<TextCell> columnHeaders;
    private List<LabelCell> rowHeaders;
    private List<List<Cell>> cellMatrix;

    /**
     * Non-null only while the row action mode is showing; onDestroyActionMode sets it back to
     * null, which lets the next long press start a new one.
     */
    private ActionMode actionMode = null;

    public ShowListRowsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param listId the list id of the desired list
     * @return A new instance of fragment ShowListRowsFragment.
     */
    public static ShowListRowsFragment newInstance(String listId) {
        // The list id goes into the argument Bundle rather than a field, so the framework restores
        // it when it recreates the fragment through the empty constructor.
        ShowListRowsFragment fragment = new ShowListRowsFragment();
        Bundle args = new Bundle();
        args.putString("listId", listId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments listId stays null, and that null is what the later DbHelper lookups
        // receive.
        if (getArguments() != null) {
            listId = getArguments().getString("listId");
        }

        // onAttach has already run by now, so realmProvider is set; getRealm() is called only when
        // the provider reports no current Realm, because later code reads getCurrentRealm() for
        // every query and write.
        if (realmProvider.getCurrentRealm() == null) {
            realmProvider.getRealm();
        }

        // Table view mode is turned off
        tableMode = false;

        // tableMode was just set to false, so the ShowListRowsAdapter branch is the one that runs;
        // the same flag picks the layout in onCreateView and the loading path in onViewCreated.
        if (tableMode) {
            tableAdapter = new MailingListTableAdapter(getContext());
        } else {
            rowsAdapter = new ShowListRowsAdapter();
            rowsAdapter.setListener(new ShowListRowsAdapter.OnRowLongClickListener() {
                @Override
                public void onRowLongClick(Row row) {
                    Log.d(TAG, "Long pressed row");
                    // A second long press while the action mode is open does nothing, so only one
                    // action mode exists at a time.
                    if (actionMode == null) {
                        actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
                    }
                }
            });
        }

        // Enable options menu
        setHasOptionsMenu(true);
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "oncreateview");

        // Enable options menu
        setHasOptionsMenu(true);

        // Each mode inflates its own layout, and onViewCreated looks up view ids from the matching
        // one.
        if (tableMode) {
            return inflater.inflate(R.layout.component_tableview, container, false);
        } else  {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_show_list_rows, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onviewcreated");

        // Any exception thrown while setting up either mode is caught and reported through
        // trackLoadError instead of crashing, and the view is left without data.
        try {
            if (tableMode) {

                // Spinner
                progressBar = (ProgressBar)view.findViewById(R.id.progress_bar_table);

                // Create observer to handle loading the table
                loadObserver = createLoadObserver();

                // Start UI loading operation
                Observable.fromCallable(new Callable() {
                    @Override
                    public Object call() {
                        // loadTableData catches its own exceptions and returns their message, so
                        // the stream normally emits one string and then completes; if that message
                        // is null, the callable returns null, which RxJava delivers to onError.
                        return loadTableData();
                    }
                    // Move loading to background thread
                }).subscribeOn(Schedulers.io())

                        // Display progress bar
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                // doOnSubscribe runs when subscribe is called below on the main
                                // thread, so the spinner is visible before loading begins.
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        })
                        .subscribe(loadObserver);

                // Declare the table and listener
                tableView = (TableView) view.findViewById(R.id.contacts_table);
                // The adapter is still empty at this point; the load observer's onComplete fills
                // it whenever the background load finishes.
                tableView.setAdapter(tableAdapter);
                tableView.setTableViewListener(new TableViewListener(tableView, tableAdapter));

            } else {
                // The sort handlers later call DbHelper and then notifyDataSetChanged on this same
                // adapter, so the rows shown here are what they reorder.
                mailingList = DbHelper.getInstance().getMailingList(realmProvider.getCurrentRealm(), listId);
                rows = mailingList.getRows();
                rowsAdapter.setRows(rows);

                // Manager
                layoutManager = new LinearLayoutManager(getActivity());

                // UI
                recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_list_rows);
                // Tells the RecyclerView that adapter changes do not change its own size, so it
                // can skip re-measuring itself.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(rowsAdapter);
            }
        } catch (Exception ex){
            // Passes the mode and both adapters so the report records which view was in use and
            // how many items its adapter held.
            trackLoadError(tableMode, rowsAdapter, tableAdapter, ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both interfaces are required; a host missing either one fails with a RuntimeException at
        // attach time rather than on first use.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof RealmProvider) {
            realmProvider = (RealmProvider) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RealmInstance");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references stops the fragment from holding the activity after it is
        // detached.
        listener = null;
        realmProvider = null;
    }

    // Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sort item is handled here, and this method returns false on every path,
        // including after the dialog is shown.
        if (item.getItemId() == R.id.action_sort_by) {
            if (tableMode) {
                Toast.makeText(getContext(), "Long press column header to sort!", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "Sort by selected");
                // A list with no columns is checked before one with no rows; each case shows its
                // own toast and returns without opening the dialog.
                if (mailingList.getColumns().isEmpty()){
                    Log.d(TAG, "No columns in list");
                    Toast.makeText(getContext(), R.string.action_sort_list_no_columns, Toast.LENGTH_LONG).show();
                    return false;
                } else if (mailingList.getRows().isEmpty()){
                    Log.d(TAG, "No rows in list");
                    Toast.makeText(getContext(), R.string.action_sort_list_empty, Toast.LENGTH_LONG).show();
                    return false;
                }

                // The choices are the first row's column names in order, so index i in the dialog
                // maps to columns.get(i).
                final List<Column> columns = rows.get(0).getColumns();

                // Create list of columns from first row
                CharSequence[] array = new CharSequence[columns.size() + 1];
                for (int i = 0; i < columns.size(); i++) {
                    array[i] = columns.get(i).getName();
                }

                // The extra last entry sorts by update time; with 3 columns the array has 4
                // entries, and "Last Updated" sits at index 3, which equals columns.size().
                array[array.length - 1] = "Last Updated";

                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle("Pick a column to sort by");

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen column comes from the list view's checked position; which is
                        // the pressed button, BUTTON_NEGATIVE for Descending and BUTTON_POSITIVE
                        // for Ascending.
                        int id = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        boolean isDescending = which == DialogInterface.BUTTON_NEGATIVE;
                        // An id equal to columns.size() means "Last Updated"; analytics records
                        // ascending as the opposite of isDescending.
                        if (id == columns.size()){
                            setRowSortOrder(isDescending);
                            trackSortEvent(mailingList.getName(), "Last Updated", !isDescending);
                        }
                        else {
                            Column column = columns.get(id);
                            setColumnSortOrder(column, isDescending);
                            trackSortEvent(mailingList.getName(), columns.get(id).getName(), !isDescending);
                        }

                        // The sort itself happens in the database through DbHelper; this call
                        // rebinds the visible rows so they show the new order.
                        rowsAdapter.notifyDataSetChanged();
                    }
                };

                // Item 0 is preselected and this click handler is empty, because the button
                // listener reads the checked position directly.
                builder.setSingleChoiceItems(array, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                        .setNegativeButton("Descending", listener)
                        .setPositiveButton("Ascending", listener).show();
            }
        }

        super.onOptionsItemSelected(item);
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the load observer from touching the progress bar and table adapter after
        // their view is gone; in list mode loadObserver is never assigned, so this is skipped.
        if (loadObserver != null && !loadObserver.isDisposed()) {
            loadObserver.dispose();
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }

    private void setColumnSortOrder(Column column, boolean isDescending) {
         // Both sort helpers pass listId and the provider's current Realm, so they need the
         // fragment to be attached.
         DbHelper.getInstance().sortRowsByColumn(realmProvider.getCurrentRealm(), listId, column, isDescending);
    }

    private void setRowSortOrder(boolean isDescending) {
        DbHelper.getInstance().sortRows(realmProvider.getCurrentRealm(), listId, isDescending);
    }

    public void showAddEntryDialog() {
        // The edit path uses a different dialog tag, which keeps the add and edit dialogs apart in
        // the fragment manager.
        AddEntryFragment frag = AddEntryFragment.newInstanceForList(listId);
        frag.setStyle(0, R.style.CustomDialog);
        frag.show(getFragmentManager(), "ADD_ENTRY_DIALOG");
    }

    //-----------------------------------------------------------------------------------------
    // Action mode
    //-----------------------------------------------------------------------------------------

    private class ActionModeCallback implements ActionMode.Callback {

        private final String TAG = "ActionModeCallback";

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            // Inflating the menu and returning true is what makes the action mode appear;
            // returning false would cancel it.
            inflater.inflate(R.menu.menu_actionmode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu did not change, so the action bar is not
            // updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            boolean handled;

            // Delete and edit return true to mark the click as consumed; any other id returns
            // false.
            switch (item.getItemId()) {
                case R.id.action_deleterow:
                    Log.d(TAG, "menu_deleterow");
                    showDeleteRowDialog();
                    handled = true;
                    break;
                case R.id.action_editrow:
                    Log.d(TAG, "menu_editrow");
                    showEditEntryDialog();
                    handled = true;
                    break;
                default:
                    handled = false;
            }

            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether through back, done, or finish() from the
            // dialogs, so the adapter's selection and the actionMode field are always reset
            // together.
            rowsAdapter.clearSelection();
            actionMode = null;
        }

    }

    //-----------------------------------------------------------------------------------------
    // Edit rows
    //-----------------------------------------------------------------------------------------

    private void showEditEntryDialog() {
        // The selected row is the one picked by the long press that opened this action mode.
        Row row = rowsAdapter.getSelectedRow();
        AddEntryFragment frag = AddEntryFragment.newInstance(listId, row.getId(), false);
        frag.setStyle(0, R.style.CustomDialog);
        frag.show(getFragmentManager(), "ADD_ENTRY_DIALOG_EDIT");
    }

    private void showDeleteRowDialog() {
        // The row is captured here, so the OK handler deletes this row even if the selection
        // changes while the dialog is open.
        final Row row = rowsAdapter.getSelectedRow();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(this.getString(R.string.dialog_delete) + " selected row?");
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Realm realm = realmProvider.getCurrentRealm();
                DbHelper.getInstance().deleteRow(realm, listId, row.getId());
                // resetSelection refreshes the list and ends the action mode, and
                // onDestroyActionMode then clears the adapter's selection.
                resetSelection();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also ends the action mode, so the selection is dropped whichever button
                // is pressed.
                actionMode.finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void resetSelection() {
        // Public so it can be called from outside the fragment; in table mode it does nothing.
        if (!tableMode) {
            rowsAdapter.notifyDataSetChanged();
            // The mode may already have been closed, so finish is called only when one is open.
            if (actionMode != null)
                actionMode.finish();
        }
    }

    //-----------------------------------------------------------------------------------------
    // Loading UI
    //-----------------------------------------------------------------------------------------

    // Load table data
    private String loadTableData() {
        String result = "";
        // Opens its own Realm because this runs on the io thread, and Realm instances are tied to
        // the thread that opened them.
        Realm realm = Realm.getDefaultInstance();
        try {
            // Any exception here, including the one an empty list raises at rows.get(0) in
            // buildTableData, becomes the returned message instead of "success!".
            MailingList list = DbHelper.getInstance().getMailingList(realm, listId);
            buildTableData(list.getRows());
            result = "success!";
        } catch (Exception ex) {
            result = ex.getMessage();
        }

        return result;
    }

    private void buildTableData(List<Row> rows) {

        // Row headers
        rowHeaders = new ArrayList<>();
        // Row headers are 1-based labels: three rows give "1", "2", "3", each used as both id and
        // text.
        for (int i = 1; i <= rows.size(); i++) {
            rowHeaders.add(new LabelCell(String.valueOf(i), String.valueOf(i)));
        }

        // Column headers
        columnHeaders = new ArrayList<>();
        int ci = 0;
        // Column headers come from the first row only, with ids "0", "1" and so on in column
        // order.
        for (Column column : rows.get(0).getColumns()) {
            columnHeaders.add(new TextCell(String.valueOf(ci), column.getName()));
            ci++;
        }

        // Data cells
        cellMatrix = new ArrayList<>();
        int ri = 0;
        for (Row row : rows) {
            List<Cell> rowCells = new ArrayList<>();
            ci = 0;
            for (Column column : row.getColumns()) {
                String value = column.getValue().toString();
                // The cell id is the row index followed by the column index as text, so row 2,
                // column 3 gives "23"; the text is the column value's toString().
                rowCells.add(new Cell(String.valueOf(ri) + String.valueOf(ci), value));
                ci++;
            }

            cellMatrix.add(rowCells);
            ri++;
        }
    }

    private DisposableObserver<String> createLoadObserver() {
        return new DisposableObserver<String>() {
            @Override
            public void onComplete() {
                Log.d(TAG, "On complete");
                try {
                    // Disable progress bar
                    progressBar.setVisibility(View.GONE);

                    // Populate table
                    tableAdapter.setAllItems(columnHeaders, rowHeaders, cellMatrix);
                    tableAdapter.notifyDataSetChanged();
                } catch (Exception ex){
                    Log.d(TAG, ex.getMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, String.format("Boo! Error %s", e.getMessage()));
                // onError only logs the error and hides the spinner, so the table stays empty.
                progressBar.setVisibility(View.GONE);
            }

            public void logNext(String v) {
                Log.d(TAG, String.format("onNext %s ", v));
            }

            @Override
            public void onNext(String s) { logNext(s); }
        };
    }

    //-----------------------------------------------------------------------------------------
    // Analytics
    //-----------------------------------------------------------------------------------------

    private void trackSortEvent(String listName, String columnName, boolean ascending) {

        Map<String, String> properties = new HashMap<>();
        // Each sort event records the premium flag, the list name, the column name or "Last
        // Updated", and the direction.
        properties.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
        properties.put("ListName", listName);
        properties.put("ColumnName", columnName);
        properties.put("Ascending", Boolean.toString(ascending));
        Analytics.getInstance().trackEvent("SortList", properties);
    }

    private void trackLoadError(boolean tableMode, ShowListRowsAdapter rowsAdapter, MailingListTableAdapter tableAdapter, Exception ex) {

        // "-" is reported when the adapter for the current mode has not been created.
        String adapterCount = "-";
        if (tableMode) {
            if (tableAdapter != null) {
                // In table mode the count comes from the cell adapter inside the TableView
                // adapter.
                adapterCount = Integer.toString(tableAdapter.getCellRecyclerViewAdapter().getItemCount());
            }
        } else {
            if (rowsAdapter != null) {
                adapterCount = Integer.toString(rowsAdapter.getItemCount());
            }
        }

        Map<String, String> properties = new HashMap<>();
        properties.put("AdapterCount", adapterCount);
        properties.put("PanelView", Boolean.toString(tableMode));
        properties.put("Exception", ex.getMessage());
        properties.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
        Analytics.getInstance().trackEvent("ShowListRowsError", properties);

    }
}
