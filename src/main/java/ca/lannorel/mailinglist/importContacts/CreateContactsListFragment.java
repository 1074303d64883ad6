/*
 * Final step of the contacts import: it shows how many contacts the earlier steps chose, asks for
 * a list name, and on completion builds a MailingList on a worker thread and saves it through
 * DbHelper into Realm. Earlier steps hand over their data through the host activity's
 * StepDataManager, which onSelected reads under "contactfields" and "contacts"; the saved list's
 * id goes back under "listid". buildContactFields turns the chosen contact fields into typed
 * columns, and buildRows fills one row per contact using those same columns. The worker reports
 * back through a main-looper Handler, which hides the progress view and either completes the
 * stepper or shows an error dialog.
 */
package ca.lannorel.mailinglist.importContacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;
import ca.lannorel.mailinglist.database.DbHelper;

import com.github.tamir7.contacts.Contact;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CreateContactsListFragment#newInstance()} factory method to
 * create an instance of this fragment.
 */
public class CreateContactsListFragment extends Fragment implements BlockingStep {

    private final static String TAG = CreateContactsListFragment.class.getSimpleName();

    @BindView(R.id.listNameEditText)
    EditText listNameText;
    @BindView(R.id.numEntriesTextView)
    TextView numEntriesTextView;
    /**
     * Set in onAttach from the host activity; every read of step data and the "listid" write go
     * through it.
     */
    private StepDataManager dataManager;
    /**
     * Both lists stay null until onSelected runs, and buildContactFields and buildRows dereference
     * them, so completion relies on this step having been selected first.
     */
    private List<Contact> contacts;
    private List<Contact.Field> contactFields;

    public static CreateContactsListFragment newInstance() {
        CreateContactsListFragment fragment = new CreateContactsListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement StepDataManager fails at attach time rather than at the
        // first dataManager call.
        if (context instanceof StepDataManager) {
            dataManager = (StepDataManager) context;
        } else {
            throw new IllegalStateException("Activity must implement MaterialStepDataManager interface!");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_contacts_step3, container, false);
        // Fills the @BindView fields from the inflated view, so listNameText and
        // numEntriesTextView are usable only after this call.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) { }

    @Override
    public VerificationError verifyStep() {
        // Returning null raises no verification error; the only check, a non-empty list name,
        // happens in onCompleteClicked.
        return null;
    }

    @Override
    public void onSelected() {
        // Rereads on every selection so the count follows what the earlier steps last stored; the
        // unchecked casts assume those steps put lists of these element types under these keys.
        this.contactFields = (List<Contact.Field>) dataManager.get("contactfields");
        this.contacts = (List<Contact>) dataManager.get("contacts");
        // A null or empty list shows the no-contacts text; otherwise the size fills the count
        // string, e.g. 12 contacts gives 12.
        if (contacts != null && !contacts.isEmpty()) {
            numEntriesTextView.setText(getString(R.string.import_contacts_step3_num_contacts_text, contacts.size()));
        } else {
            numEntriesTextView.setText(getString(R.string.import_contacts_step3_no_contacts_text));
        }

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) { }

    @Override
    public void onCompleteClicked(final StepperLayout.OnCompleteClickedCallback callback) {
        // An empty name stops here with a toast, before any progress is shown or the callback is
        // used, so the user stays on this step.
        if (listNameText.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Enter a name for the list!", Toast.LENGTH_LONG).show();
            return;
        }

        // Only the handler hides this progress view, so each path of the worker has to post either
        // 1001 or 1002.
        callback.getStepperLayout().showProgress("Creating list, please wait ...");

        // 1001: import failed, 1002: import finished
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        callback.getStepperLayout().hideProgress();
                        showImportError();
                        break;
                    case 1002:
                        // Message 1002 carries the saved MailingList as obj, and its id is stored
                        // for whatever reads "listid" after completion.
                        MailingList list = (MailingList) msg.obj;
                        dataManager.put("listid", list.getId());
                        callback.getStepperLayout().hideProgress();
                        callback.complete();
                        break;
                    default:
                        Log.d(TAG, "Unknown message: " + getMessageName(msg));
                }

            }
        };

        // Building and copying the list runs off the UI thread; any exception thrown in these
        // steps, including from DbHelper or analytics, lands in the catch and is reported as
        // message 1001.
        new Thread(new Runnable() {
            public void run() {
                try {
                    DbHelper.initialize(getContext());
                    // Realm instances belong to the thread that opened them, so the worker opens
                    // its own and closes it right after the copy.
                    Realm realm = Realm.getDefaultInstance();

                    MailingList list = new MailingList();
                    list.setName(listNameText.getText().toString());
                    // Columns and rows come from the fields and contacts read in onSelected;
                    // buildRows builds its own column list the same way, so cell names and types
                    // line up with the list's columns.
                    list.setColumns(buildContactFields());
                    list.setRows(buildRows());
                    DbHelper.getInstance().copyMailingList(realm, list);
                    realm.close();

                    // Tracking runs after the copy, so the list is already saved when its
                    // analytics event is sent.
                    trackImport(list);

                    handler.obtainMessage(1002, list).sendToTarget();
                } catch (Exception ex) {
                    Log.e(TAG, String.valueOf(ex.getMessage()));

                    Map<String, String> dataMap = new HashMap<>();
                    // The exception message, which may be null, goes into a separate error event
                    // under "Exception".
                    dataMap.put("Exception", ex.getMessage());
                    Analytics.getInstance().trackEvent("ImportContactsError", dataMap);
                    // The exception travels as obj, but the 1001 branch of the handler reads only
                    // what.
                    handler.obtainMessage(1001, ex).sendToTarget();
                }
            }
        }).start();

    }

    @Override
    public void onError(VerificationError errorMessage) {
        Toast.makeText(getContext(), errorMessage.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private List<Column> buildContactFields() {
        // With no fields chosen the list gets null columns rather than an empty list; buildRows
        // checks for both.
        if (contactFields.isEmpty()) {
            return null;
        }

        List<Column> fields = new ArrayList<Column>();
        // order counts only the fields kept, so skipping ContactId leaves no gap: fields
        // ContactId, DisplayName, Email give DisplayName at order 0 typed NAME and Email at order
        // 1 typed EMAIL_ADDRESS.
        int order = 0;
        for (Contact.Field contactField : contactFields) {
            // ContactId is always among the fields read (SelectContactFieldsFragment adds it), but
            // the list gets no column for it.
            if (contactField == Contact.Field.ContactId) {
                continue;
            }
            Column column = new Column();
            // The column name is the enum constant's name, e.g. "PhoneNumber".
            column.setName(contactField.name());
            column.setOrder(order++);

            switch (contactField) {
                case Address:
                    column.setDataType(ColumnType.ADDRESS);
                    break;
                case Email:
                    column.setDataType(ColumnType.EMAIL_ADDRESS);
                    break;
                case DisplayName:
                    column.setDataType(ColumnType.NAME);
                    break;
                case PhoneNumber:
                    column.setDataType(ColumnType.PHONE);
                    break;
                case Note:
                    column.setDataType(ColumnType.NOTES);
                    break;
                // Any field without a dedicated column type falls back to TEXT.
                default:
                    column.setDataType(ColumnType.TEXT);
                    break;
            }

            fields.add(column);
        }

        return fields;
    }

    private List<Row> buildRows() {

        // Either list empty means no rows; fields holding only ContactId pass this check but yield
        // an empty column list, which the next check catches.
        if (contacts.isEmpty() || contactFields.isEmpty()) {
            return null;
        }

        List<Row> rows = new ArrayList<Row>();
        List<Column> columns = buildContactFields();

        if (columns == null || columns.isEmpty()) {
            return null;
        }

        // Each contact gives one row holding one cell per column, in column order.
        for (Contact contact : contacts) {
            Row row = new Row();
            int order = 0;

            for (Column column : columns) {
                // Each cell starts as a Column built from the header column and then gets its own
                // value and order.
                Column cell = new Column(column);
                switch (cell.getDataType()) {
                    case EMAIL_ADDRESS:
                        // Multi-valued fields keep only the first entry and a contact with none
                        // gets an empty string; a contact with two emails stores just the first
                        // address.
                        cell.setValue(contact.getEmails().isEmpty() ? "" : contact.getEmails().get(0).getAddress());
                        break;
                    case ADDRESS:
                        cell.setValue(contact.getAddresses().isEmpty() ? "" : contact.getAddresses().get(0).getFormattedAddress());
                        break;
                    case NAME:
                        cell.setValue(contact.getDisplayName());
                        break;
                    case PHONE:
                        cell.setValue(contact.getPhoneNumbers().isEmpty() ? "" : contact.getPhoneNumbers().get(0).getNumber());
                        break;
                    case NOTES:
                        cell.setValue(contact.getNote());
                        break;
                    case POSTAL_CODE:
                    // No contact value is read for these types, so their cells get an empty
                    // string.
                    case TEXT:
                        cell.setValue("");
                        break;
                    default:
                        break;
                }
                // Cell order restarts at 0 for every row, matching the order buildContactFields
                // gave the columns.
                cell.setOrder(order++);
                row.addColumn(cell);
            }

            rows.add(row);
        }

        return rows;
    }

    private void showImportError() {
        // Wrapping the activity in AppTheme styles the dialog; OK only dismisses it, leaving the
        // user on this step with the name still entered.
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
                .setMessage("Error: Importing contacts failed. Please contact us to get help!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                }).show();
    }

    private void trackImport(MailingList list) {
        // Each type name is followed by a comma, so NAME and EMAIL_ADDRESS give
        // "NAME,EMAIL_ADDRESS,".
        StringBuilder sb = new StringBuilder();
        for (Column column : list.getColumns()) {
            sb.append(column.getDataType().name());
            sb.append(",");
        }

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("ListName", list.getName());
        dataMap.put("NumColumns", Integer.toString(list.getColumns().size()));
        dataMap.put("NumRows", Integer.toString(list.getRows().size()));
        dataMap.put("ColumnTypes", sb.toString());
        Analytics.getInstance().trackEvent("ImportContacts", dataMap);
    }
}
