/*
 * Shows the columns of one mailing list in a reorderable RecyclerView and lets the user add, edit
 * and delete them through dialogs. The list id comes from the arguments bundle, and the host
 * Activity must supply a RealmProvider whose current realm is passed to every DbHelper call.
 * onCreate loads the saved columns into an EditListAdapter. Its listener sends edit and delete
 * taps to the dialog methods and drag moves straight to DbHelper.moveColumn. onViewCreated then
 * attaches that adapter and an ItemTouchHelper to the recycler view. On confirm, each dialog
 * reloads the list's columns from DbHelper rather than relying on the Column it was opened with.
 */
package ca.lannorel.mailinglist.manageList;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;

import java.util.Arrays;
import java.util.List;

public class EditListFragment extends Fragment {

    private final String tag = "EditListFragment";
    /**
     * Id of the mailing list being edited; stays null if the fragment was created without an
     * arguments bundle.
     */
    private String listId;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set in onAttach and cleared in onDetach, so onCreate and every dialog callback need the
     * fragment to be attached.
     */
    private RealmProvider realmProvider;
    /**
     * Built in onCreate, before onViewCreated attaches it to the recycler view; it is also handed
     * to ItemTouchHelperCallback as the RowMoveListener for drags.
     */
    private EditListAdapter columnAdapter;

    public EditListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment EditListFragment.
     */
    public static EditListFragment newInstance(String oldId) {
        EditListFragment fragment = new EditListFragment();
        Bundle args = new Bundle();
        // The list id travels in the arguments bundle under "listId" so a recreated fragment can
        // read it back in onCreate(Bundle).
        args.putString("listId", oldId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listId = getArguments().getString("listId");
        }

        // load data
        List<Column> columns = DbHelper.getInstance().getMailingList(realmProvider.getCurrentRealm(), listId).getColumns();
        // The adapter is made here rather than in onViewCreated, so the same instance serves each
        // new view; its columns come from the realm provided in onAttach, which the fragment
        // lifecycle runs before onCreate.
        columnAdapter = new EditListAdapter(columns);
        columnAdapter.setListener(new EditListAdapter.OnItemActionListener() {

            @Override
            public void onEditColumn(Column column) {
                showEditColumnDialog(column);
            }

            @Override
            public void onDeleteColumn(Column column) {
                showDeleteColumnDialog(column);
            }

            @Override
            public void onMoveColumn(int fromPosition, int toPosition) {
                // Persists a drag move right away, using the from and to adapter positions
                // reported through the adapter.
                DbHelper.getInstance().moveColumn(realmProvider.getCurrentRealm(), listId, fromPosition, toPosition);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Edit Columns");
        return inflater.inflate(R.layout.fragment_edit_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_edit_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(columnAdapter);

        // Long-press drags on a row reach the adapter through this callback, which allows only
        // vertical drags and turns swiping off.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(columnAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot supply a realm, since onCreate and every dialog
        // need one.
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
        // Drops the Activity reference taken in onAttach.
        realmProvider = null;
    }

    /**
     * Opens a dialog prefilled with the column's name, type and optional flag; on Save it writes
     * to the database only when at least one of the three differs from the column passed in.
     */
    private void showEditColumnDialog(final Column column) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_edit_column, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.column_name_edit);
        // prepopulate values
        nameEdit.setText(column.getName());
        final Spinner typeSpinner = (Spinner) view.findViewById(R.id.column_type_edit);
        // Spinner entries are the ColumnType names in the order names() returns them, so a
        // selected entry maps back to a type through valueOf on its text.
        List<String> columnTypes = Arrays.asList(ColumnType.names());
        typeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, columnTypes));
        // Selects the entry whose text equals the column's type string; if none matches, the
        // spinner keeps its first entry.
        for (int i = 0; i < columnTypes.size(); i++) {
            String selected = column.getDataType().toString();
            if (columnTypes.get(i).equals(selected)) {
                typeSpinner.setSelection(i);
            }
        }
        final CheckBox optionalCheckbox = (CheckBox) view.findViewById(R.id.optionalCheckbox);
        // The box means optional, the inverse of mandatory, so a mandatory column opens unchecked.
        optionalCheckbox.setChecked(!column.isMandatory());

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // get latest copy of saved columns for the current list
                List<Column> columns = DbHelper.getInstance().getMailingList(realmProvider.getCurrentRealm(), listId).getColumns();
                // find the current column in saved columns
                String searchId = column.getId();
                // Finds the column's index by id in the freshly loaded list, because that index is
                // what updateColumn takes; -1 means the id is no longer in the list and nothing is
                // saved.
                int searchIndex = -1;
                for (int i = 0; i < columns.size(); i++) {
                    if (columns.get(i).getId().equals(column.getId())) {
                        searchIndex = i;
                        break;
                    }
                }
                // dont do anything if no match found
                if (searchIndex > -1) {
                    Column savedColumn = columns.get(searchIndex);
                    // Changes are set on a new Column built from the saved one, not on the saved
                    // instance itself.
                    Column updatedColumn = new Column(savedColumn);
                    boolean update = false;
                    // Old values for the comparisons are read from the column the dialog was
                    // opened with, not from savedColumn.
                    String oldName = column.getName();
                    String newName = nameEdit.getText().toString();
                    // An empty name only shows a toast; it does not stop type or mandatory changes
                    // below from being saved.
                    if (newName != null && !newName.isEmpty()) {
                        if (!newName.equals(oldName)) {
                            // update name
                            updatedColumn.setName(newName);
                            update = true;
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enter a valid column name", Toast.LENGTH_SHORT).show();
                    }
                    ColumnType oldType = column.getDataType();
                    ColumnType newType = ColumnType.valueOf(typeSpinner.getSelectedItem().toString());
                    if (newType != oldType) {
                        // update
                        updatedColumn.setDataType(newType);
                        update = true;
                    }
                    // oldMandatory is a Boolean, so comparing it with the primitive newMandatory
                    // unboxes it and compares values.
                    Boolean oldMandatory = column.isMandatory();
                    boolean newMandatory = !optionalCheckbox.isChecked();
                    if (oldMandatory != newMandatory) {
                        // update
                        updatedColumn.setMandatory(newMandatory);
                        update = true;
                    }

                    // Example: renaming a column while leaving type and checkbox untouched sets
                    // update once and makes one updateColumn call at searchIndex.
                    if (update) {
                        DbHelper.getInstance().updateColumn(realmProvider.getCurrentRealm(), listId, searchIndex, updatedColumn);
                        Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();
                        // The adapter is given the list loaded when Save was pressed, then redrawn
                        // in full.
                        columnAdapter.setColumns(columns);
                        columnAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Asks for confirmation, then looks the column up by id in the current list and calls
     * resetColumn with its index; if the id is not found nothing changes, and the dialog is
     * dismissed either way.
     */
    private void showDeleteColumnDialog(final Column column) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_delete) + " " + column.getName() + "?");
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                List<Column> columns = DbHelper.getInstance().getMailingList(realmProvider.getCurrentRealm(), listId).getColumns();
                for (int i = 0; i < columns.size(); i++) {
                    if (columns.get(i).getId().equals(column.getId())) {
                        DbHelper.getInstance().resetColumn(realmProvider.getCurrentRealm(), listId, i);
                        // Only a redraw is signalled here; the adapter keeps the list it already
                        // holds.
                        columnAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Public so the host can open it; uses the same layout as the edit dialog but starts with
     * empty fields, never reads the optional checkbox, and appends the new column after the
     * existing ones.
     */
    public void showAddColumnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_edit_column, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.column_name_edit);
        // no prepopulate values for add new column
        final Spinner typeSpinner = (Spinner) view.findViewById(R.id.column_type_edit);
        List<String> columnTypes = Arrays.asList(ColumnType.names());
        typeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, columnTypes));
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                List<Column> columns = DbHelper.getInstance().getMailingList(realmProvider.getCurrentRealm(), listId).getColumns();

                String name = nameEdit.getText().toString();
                ColumnType type = ColumnType.valueOf(typeSpinner.getSelectedItem().toString());
                if (name != null && !name.isEmpty()) {
                    Column column = new Column();
                    column.setName(name);
                    column.setDataType(type);
                    // Order is the current column count, so with three columns (orders 0 to 2) the
                    // new one gets order 3.
                    column.setOrder(columns.size());
                    column.setValue(null);
                    DbHelper.getInstance().addColumn(realmProvider.getCurrentRealm(), listId, column);
                    Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();
                    // Reloads the list after addColumn so that the adapter shows the new column.
                    columnAdapter.setColumns(DbHelper.getInstance().getMailingList(realmProvider.getCurrentRealm(), listId).getColumns());
                    columnAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "Please enter a valid column name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(view);
        alertDialog.show();

    }
}
