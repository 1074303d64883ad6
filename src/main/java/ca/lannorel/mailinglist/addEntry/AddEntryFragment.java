/*
 * Shows a form with one input per column of a mailing list and saves it as a new row or as changes
 * to an existing row. The host must implement RealmProvider; onAttach takes it, and onCreate uses
 * its Realm to load the list and either the row's or the list's columns, building a values buffer
 * with one string per column. The recycler view shows the columns through AddEntryRowAdapter, and
 * a detach listener copies text from rows leaving the screen into the buffer. onSubmit merges
 * on-screen widgets with the buffer, checks mandatory columns, copies the columns into Realm, adds
 * or updates the row, then refreshes any visible row list and resets the form.
 */
package ca.lannorel.mailinglist.addEntry;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.manageList.ShowListRowsFragment;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;
import ca.lannorel.mailinglist.util.SharedPrefs;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddEntryFragment extends DialogFragment {

    private final String TAG = "AddEntryFragment";

    /**
     * Set in onAttach, which runs before onCreate, so onCreate and onSubmit can call it without a
     * null check.
     */
    private RealmProvider realmProvider;
    private MailingList mailingList;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private AddEntryRowAdapter adapter;
    private List<Column> columns;
    /**
     * One string per column, at the same index as columns; it keeps values for rows whose views
     * are off screen or recycled.
     */
    private List<String> values;

    /**
     * Null means submitting adds a new row; otherwise submitting overwrites this row's values.
     */
    private Row existingRow;

    public AddEntryFragment() {
        // Required empty public constructor
    }

    /**
     * Opens in plain mode, so the fragment leaves the host's logo alone.
     */
    public static AddEntryFragment newInstanceForList(String listId) {
        return newInstanceWithMode(listId, false);
    }

    /**
     * Always adds a new entry; the flag tells onCreate whether the host is an AddEntryActivity
     * whose logo it must set or hide.
     */
    public static AddEntryFragment newInstanceWithMode(String listId, boolean isAddEntryActivity) {

        return newInstance(listId, null, isAddEntryActivity);
    }

    // rowId is null when adding a new entry
    public static AddEntryFragment newInstance(String listId, String rowId, boolean isAddEntryActivity) {
        AddEntryFragment fragment = new AddEntryFragment();
        Bundle args = new Bundle();
        args.putString("listId", listId);
        args.putString("rowId", rowId);
        args.putBoolean("isAddEntryActivity", isAddEntryActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or without a list id, columns and adapter stay null, and onSubmit
        // then shows the no-columns dialog.
        if (getArguments() != null) {
            String mailingListId = getArguments().getString("listId");
            String rowId = getArguments().getString("rowId");
            boolean isAddEntryActivity = getArguments().getBoolean("isAddEntryActivity");

            if (mailingListId != null) {
                // Find mailing list with this id
                mailingList = DbHelper.getInstance().getMailingList(
                        realmProvider.getCurrentRealm(), mailingListId);

                // A list not found in the current Realm triggers getRealm, which opens a fresh
                // instance and closes the old one, and the lookup is tried once more there.
                if (mailingList == null) {
                    realmProvider.getRealm();
                    mailingList = DbHelper.getInstance().getMailingList(
                            realmProvider.getCurrentRealm(), mailingListId);
                }

                // Update activity title
                getActivity().setTitle(mailingList.getName());

                // Only in activity mode: without ad-free status the logo is hidden, and with it a
                // non-empty custom logo URI is shown, else the logo is hidden too.
                if (isAddEntryActivity) {
                    if (!SharedPrefs.isAdFree(getContext())) {
                        ((AddEntryActivity) getActivity()).hideLogo();
                    } else {
                        if (mailingList.getCustomLogoUri() != null && !mailingList.getCustomLogoUri().isEmpty()) {
                            ((AddEntryActivity) getActivity()).setLogoImage(mailingList.getCustomLogoUri());
                        } else {
                            ((AddEntryActivity) getActivity()).hideLogo();
                        }
                    }
                }

                // Editing uses the row's own columns, which carry its stored values; adding uses
                // the list's column definitions.
                if (rowId != null) {
                    Row row = DbHelper.getInstance().getRow(realmProvider.getCurrentRealm(), rowId);
                    columns = row.getColumns();
                    existingRow = row;
                } else {
                    columns = mailingList.getColumns();
                    existingRow = null;
                }

                // Initialize values
                values = new ArrayList<>();
                // For an existing row each slot starts as the stored value as text; for a new
                // entry every slot is empty, so three columns give ["", "", ""].
                for (int i = 0; i < columns.size(); i++) {
                    if (existingRow != null) {
                        Column c = columns.get(i);
                        values.add(i, c.getValue().toString());
                    } else {
                        values.add(i, "");
                    }
                }

                // Create adapter for recycler view
                adapter = new AddEntryRowAdapter(columns);
            }
        } else {
            Log.d(TAG, "Need a mailing list id as argument!");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Keeps up to 50 off-screen row views cached, so fewer rows are recycled and lose their
        // widget state.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Do nothing
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                // When a row scrolls off, its text is stored in values at the index held in the
                // EditText's tag, which the adapter sets on every row, checkbox rows included.
                final EditText editText = (EditText) child.findViewById(R.id.columnValue);
                if (editText != null) {
                    int position = (Integer) editText.getTag();
                    String text = editText.getText().toString();
                    values.set(position, text);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not a RealmProvider fails at once here instead of with a null provider in
        // onCreate.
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
    }

    @OnClick(R.id.submitButton)
    void onSubmit() {

        // Covers the case where onCreate loaded no list as well as a list with no columns.
        if (columns == null || columns.isEmpty()) {
            new AlertDialog.Builder(getContext())
                    .setTitle("No columns available!")
                    .setMessage("Please create some columns before adding entries")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }

        int position = 0;

        for (int i = 0; i < columns.size(); i++) {
            Log.d(TAG, "i = " + i);
            // findViewByPosition returns a view only for rows currently laid out; other rows are
            // read from the values buffer.
            View gridViewItem = mRecyclerView.getLayoutManager().findViewByPosition(i);
            String val;

            if (gridViewItem != null) {
                EditText editText;

                // A checkbox column gives "true" or "false", so it is never empty here; other
                // columns give the typed text.
                if (ColumnType.CHECKBOX.equals(columns.get(i).getDataType())) {
                    CheckBox checkBox = (CheckBox) gridViewItem.findViewById(R.id.checkBox);
                    val = Boolean.toString(checkBox.isChecked());
                    position = (Integer) checkBox.getTag();
                } else {
                    editText = (EditText) gridViewItem.findViewById(R.id.columnValue);
                    val = editText.getText().toString();
                    position = (Integer) editText.getTag();
                }

                // Written at the widget's tag position, so the buffer matches what is on screen
                // before it is checked and saved.
                values.set(position, val);
            } else {
                val = values.get(i);
            }

            // Make sure mandatory fields have a value
            if (val.isEmpty() && columns.get(i).isMandatory()) {
                // The first mandatory column with an empty value stops the submit with nothing
                // saved; for columns Name* and Email with Name left empty, the dialog shows and no
                // row is written.
                showMissingValuesDialog();
                return;
            }
        }

        // Create a list of columns with the given values
        RealmList<Column> columnList = new RealmList<>();

        for (int i = 0; i < columns.size(); i++) {

            Column col = columns.get(i);
            String val = values.get(i);

            // Each column is copied, given its value and copied into the current Realm, so the
            // list and the existing row keep their own Column objects.
            Column c = new Column(col);
            c.setValue(val);

            c = DbHelper.getInstance().copyColumn(realmProvider.getCurrentRealm(), c);

            columnList.add(c);

            Log.d(TAG, "Column name: " + c.getName() + ", column value: " + val);
        }

        // Whether a row was given at creation decides between adding and updating.
        if(existingRow == null) {

            // Create new row with given columns
            Row row = new Row(columnList);

            // And save into database
            DbHelper.getInstance().addRow(realmProvider.getCurrentRealm(), mailingList.getId(), row);

            trackRowAdded(mailingList.getName(), row);

            // An entry added from the entries screen shows there at once
            refreshListRows();
            showEntryAddedDialog();
        } else {

            // Update existing row
            DbHelper.getInstance().setRowValues(realmProvider.getCurrentRealm(),
                    mailingList.getId(), existingRow, columnList);

            // The edit form is dismissed after an update, while the add form stays open for the
            // next entry.
            trackRowUpdated(mailingList.getName(), existingRow);
            Toast.makeText(getContext(), "Updated entry", Toast.LENGTH_SHORT).show();

            // Refresh rows in ShowListRowsFragment and return to it
            refreshListRows();
            dismiss();
        }

        // Clear values
        for (int i = 0; i < values.size(); i++) {
            values.set(i, "");
        }
        adapter = new AddEntryRowAdapter(columns);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_add_entry, container, false);
        // Binds mRecyclerView and the submit click, which onViewCreated and onSubmit rely on.
        ButterKnife.bind(this, v);
        return v;
    }

    private void refreshListRows() {

        // The row list is looked up by tag in this fragment's own manager; when none is found or
        // it is hidden, nothing happens.
        ShowListRowsFragment fragment =
                (ShowListRowsFragment) getFragmentManager().findFragmentByTag("SHOW_LIST_ROWS");

        if (fragment != null && fragment.isVisible()) {
            fragment.resetSelection();
        }
    }

    private void showEntryAddedDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("Entry Added")
                .setMessage("Thank you, your entry has been added")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_menu_info_details)
                .show();
    }

    private void showMissingValuesDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("Missing value(s)")
                .setMessage("Please fill out all columns before submitting")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Sends an "AddRow" event with the list name, the number of columns and the ad-free status.
     */
    private void trackRowAdded(String listName, Row row) {
        Map<String, String> props = new HashMap<>();
        props.put("ListName", listName);
        props.put("NumColumns", Integer.toString(row.getColumns().size()));
        props.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
        Analytics.getInstance().trackEvent("AddRow", props);
    }

    /**
     * Sends an "UpdateRow" event with the same properties as trackRowAdded.
     */
    private void trackRowUpdated(String listName, Row row) {
        Map<String, String> props = new HashMap<>();
        props.put("ListName", listName);
        props.put("NumColumns", Integer.toString(row.getColumns().size()));
        props.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
        Analytics.getInstance().trackEvent("UpdateRow", props);
    }
}
