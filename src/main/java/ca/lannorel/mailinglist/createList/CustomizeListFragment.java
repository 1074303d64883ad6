/*
 * Second wizard step, where the user builds the list's columns one at a time from a name field and
 * a type spinner. Each new Column goes into the fragment's columns list and also into a separate
 * list held by the adapter. Adds and removals update both, so they stay in step. On Complete,
 * saveMailingList attaches the columns, dates and logo to the MailingList stored by
 * ListNameFragment. A worker thread then writes it to Realm and reports through a main-looper
 * Handler, which hides the progress and then either completes the stepper or shows an error
 * dialog.
 */
package ca.lannorel.mailinglist.createList;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.importList.EditListColumnsAdapter;
import ca.lannorel.mailinglist.util.SharedPrefs;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.interfaces.StepDataManager;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.realm.Realm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomizeListFragment extends Fragment implements BlockingStep {

    private final String TAG = "CustomizeListFragment";

    /**
     * Holds its own ArrayList, filled from columns in onCreateView; verifyStep and
     * onCompleteClicked test this list, not columns.
     */
    private EditListColumnsAdapter columnsAdapter;

    /**
     * The hosting activity, cast in onAttach; carries "mailingList" and "customLogo" from the
     * first step.
     */
    private StepDataManager dataManager;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.create_list_step_two_spinner)
    Spinner mSpinner;

    @BindView(R.id.create_list_step_two_et)
    EditText mEditText;

    /**
     * The list that is saved into the MailingList and into instance state; kept in parallel with
     * the adapter's list.
     */
    private List<Column> columns;
    /**
     * Order value for the next column; it only grows, so adding three columns gives orders 0, 1
     * and 2, and removing the middle one leaves 0 and 2.
     */
    private int position = 0;

    private final String LIST_COLUMNS_KEY = "listColumns";

    public CustomizeListFragment() {
        // fragments need a public no-arg constructor
    }

    public static CustomizeListFragment newInstance() {
        return new CustomizeListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, before any view exists, if the host cannot share step data.
        if (!(context instanceof StepDataManager)) {
            throw new IllegalStateException("Activity must implement MaterialStepDataManager interface!");
        }
        this.dataManager = (StepDataManager) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_list_step2, container, false);
        ButterKnife.bind(this, view);

        if (savedInstanceState != null) {
            // Restores the saved columns; the adapter below is given them too, or the restored
            // columns are not shown.
            columns = (List<Column>)savedInstanceState.getSerializable(LIST_COLUMNS_KEY);
        } else {
            columns = new ArrayList<Column>();
        }

        // The adapter gets a fresh list that is then filled from columns, so both hold the same
        // Column objects in separate containers.
        columnsAdapter = new EditListColumnsAdapter(new ArrayList<Column>(), true);
        columnsAdapter.getColumns().addAll(columns);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        // The same ColumnType.names() array backs this spinner and the hint lookup in
        // onItemSelected, so a spinner position maps to the constant whose name sits at that
        // index.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                view.getContext(),
                android.R.layout.simple_spinner_item,
                ColumnType.names())
        {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view =  super.getView(position, convertView, parent);
                return centerText(view);
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);
                return centerText(view);
            }

            private View centerText(View view) {
                // Both platform spinner layouts used here contain a TextView with id text1, so the
                // lookup works for the closed view and for each dropdown row.
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setGravity(Gravity.CENTER);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // set column hint based on selected column type
                CustomizeListFragment.this.mEditText.setHint(ColumnType.valueOf(ColumnType.names()[position]).getLabel());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clears the hint when the spinner has no selection.
                CustomizeListFragment.this.mEditText.setHint("");
            }
        });

        columnsAdapter.setListener(new EditListColumnsAdapter.ColumnChangeListener() {
            @Override
            public void onColumnChanged(int position, Column column) {
                // An edit from the adapter replaces the entry at the same index in columns, which
                // relies on both lists keeping the same order.
                columns.set(position, column);
            }

            @Override
            public void onColumnRemoved(int position) {
                // A position larger than the list size is logged; any other position goes to
                // removeColumn.
                if ((columns.size() < position)) {
                    // bad position value
                    Log.e(TAG, "Error: Cannot remove column at position " + position);
                } else {
                    removeColumn(position);
                }

            }
        });

        mRecyclerView.setAdapter(columnsAdapter);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because columns is an ArrayList on both paths through onCreateView.
        outState.putSerializable(LIST_COLUMNS_KEY, (Serializable)columns);
    }

    @OnClick(R.id.create_list_add_button)
    public void onCreateClicked() {
        // save the custom column
        String columnId = mEditText.getText().toString();
        // The spinner holds names() strings, so valueOf on the selected text gives back the
        // matching constant.
        ColumnType columnType = ColumnType.valueOf(mSpinner.getSelectedItem().toString());

        // if no value was set, use default label for the column
        columnId = (columnId.isEmpty()) ? columnType.getLabel() : columnId;

        // An empty name field falls back to the type's label, so every column gets a name; its
        // value starts as null.
        Column column = new Column();
        column.setName(columnId);
        column.setDataType(columnType);
        column.setOrder(position);
        column.setValue(null);
        columns.add(column);
        position++;

        // The adapter is updated as well as columns, keeping the two in step.
        columnsAdapter.addColumn(column);

        // reset fields
        mEditText.setText("");
        // Resets the type to the first names() entry.
        mSpinner.setSelection(0);
    }

    /**
     * Removes the index from columns and then from the adapter, so both drop the same entry.
     */
    private void removeColumn(int column) {
        columns.remove(column);
        columnsAdapter.removeColumn(column);
    }

    private void saveMailingList() {
        // Expects ListNameFragment to have stored a MailingList under this key before moving to
        // this step.
        MailingList list = (MailingList)dataManager.get("mailingList");
        list.setColumns(columns);
        list.setCreatedDate(new Date());
        list.setUpdatedDate(new Date());

        // save the custom logo URI
        Uri customLogo = (Uri)dataManager.get("customLogo");
        if (customLogo != null) {
            // The logo is stored on the list as its string form; if no logo was picked, the field
            // is left unset.
            list.setCustomLogoUri(customLogo.toString());
        }
        // Stores the object back under the key that the worker thread and the activity's
        // onCompleted read.
        dataManager.put("mailingList", list);
    }

    @Override
    public void onSelected() {
        // no op
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

        // With no columns nothing happens here; verifyStep makes the same check and gives the user
        // a message.
        if (!columnsAdapter.getColumns().isEmpty()) {
            saveMailingList();

            // The progress stays up until the Handler receives 1001 or 1002.
            callback.getStepperLayout().showProgress("Creating list, please wait ...");

            // create mailing list; 1001 = creation failed, 1002 = creation succeeded
            Handler handler = new Handler(Looper.getMainLooper()) {
                // The Handler is bound to the main looper, so the progress, dialog and stepper
                // calls here run on the UI thread even though messages come from the worker
                // thread.
                @Override
                public void handleMessage(Message inputMessage) {
                    switch (inputMessage.what) {
                        case 1001:
                            callback.getStepperLayout().hideProgress();
                            // show alert
                            showCreateError();
                            break;
                        case 1002:
                            callback.getStepperLayout().hideProgress();

                            // move to next step
                            callback.complete();
                            break;
                        default:
                            // getMessageName is Handler's own description of a message, used here
                            // only for the log.
                            Log.d(TAG, "Unknown message: " + getMessageName(inputMessage));
                            break;
                    }
                }
            };

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MailingList list = (MailingList)dataManager.get("mailingList");

                    try {
                        // The thread fetches its own default Realm because Realm instances are
                        // tied to the thread that opened them.
                        DbHelper.initialize(getContext());
                        Realm realm = Realm.getDefaultInstance();
                        // An exception from this copy or from trackListCreated lands in the catch,
                        // so either one sends 1001.
                        DbHelper.getInstance().copyMailingList(realm, list);
                        trackListCreated(list);
                        // The list travels as the message object, but handleMessage reads only the
                        // what code.
                        handler.obtainMessage(1002, list).sendToTarget();
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                        trackListCreationError(list, e);
                        handler.obtainMessage(1001, e).sendToTarget();
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Back always returns to the first step without any check.
        callback.goToPrevStep();
    }

    @Override
    public VerificationError verifyStep() {
        // Return null if the user is allowed to move to the next step, a VerificationError if not
        if (columnsAdapter.getColumns().isEmpty()) {
            // onError shows this message as a toast.
            return new VerificationError("Please add some columns to the list first");
        }
        return null;
    }

    @Override
    public void onError(VerificationError error) {
        Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showCreateError() {
        // The Ok button only dismisses the dialog, so the step stays open for another Complete.
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
                .setMessage("Error: List creation failed. Please try again.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing
                    }
                })
                .show();
    }

    private void trackListCreated(MailingList list) {
        // Each type name is followed by a comma, so two columns give two names with a comma after
        // each, ending in a comma.
        StringBuilder builder = new StringBuilder();
        for (Column column : list.getColumns()) {
            builder.append(column.getDataType().name()).append(",");
        }

        Map<String, String> eventData = new HashMap<>();
        eventData.put("ListName", list.getName());
        eventData.put("NumColumns", Integer.toString(list.getColumns().size()));
        eventData.put("ColumnTypes", builder.toString());
        // True only when saveMailingList set a logo URI.
        eventData.put("LogoAdded", Boolean.toString(list.getCustomLogoUri() != null));
        eventData.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
        Analytics.getInstance().trackEvent("CreateList", eventData);
    }

    /**
     * Sends the same fields as the success event plus the exception message, under its own event
     * name.
     */
    private void trackListCreationError(MailingList list, Exception exception) {
        StringBuilder builder = new StringBuilder();
        for (Column column : list.getColumns()) {
            builder.append(column.getDataType().name()).append(",");
        }

        Map<String, String> eventData = new HashMap<>();
        eventData.put("ListName", list.getName());
        eventData.put("NumColumns", Integer.toString(list.getColumns().size()));
        eventData.put("ColumnTypes", builder.toString());
        eventData.put("LogoAdded", Boolean.toString(list.getCustomLogoUri() != null));
        eventData.put("Exception", exception.getMessage());
        eventData.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
        Analytics.getInstance().trackEvent("CreateListError", eventData);
    }
}
