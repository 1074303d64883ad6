/*
 * Second step of the import wizard: shows every loaded contact as a table row, with a checkbox
 * column and one text column per chosen field. On Next it passes the checked contacts on. Each
 * time the step is shown, onSelected reads "contactfields" and "allContacts" from the host's
 * StepDataManager. It then rebuilds rowHeaders, columnHeaders and cells, so every row starts
 * checked again. onNextClicked relies on cells and contacts sharing the same row order, and stores
 * its result under "contacts" before advancing.
 */
package ca.lannorel.mailinglist.importContacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.table.Cell;
import ca.lannorel.mailinglist.models.table.LabelCell;
import ca.lannorel.mailinglist.models.table.TextCell;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.tableview.MailingListTableAdapter;
import ca.lannorel.mailinglist.tableview.TableViewListener;

import com.github.tamir7.contacts.Contact;
import com.evrencoskun.tableview.TableView;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsFragment extends Fragment implements BlockingStep {
    private StepDataManager dataManager;

    private List<Contact.Field> fields = new ArrayList<>();
    private List<Contact> contacts;

    @BindView(R.id.contacts_table)
    TableView mTableView;
    private MailingListTableAdapter tableViewAdapter;

    /**
     * Row labels, column headers and the cell grid, all built together by buildTableData and
     * handed to the table adapter as one set.
     */
    private List<LabelCell> rowHeaders;
    private List<TextCell> columnHeaders;
    private List<List<Cell>> cells;

    public static SelectContactsFragment newInstance() {
        return new SelectContactsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof StepDataManager)) {
            throw new IllegalStateException("Activity must implement MaterialStepDataManager interface!");
        }

        dataManager = (StepDataManager) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.component_tableview, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter starts empty; its data arrives through setAllItems each time the step is
        // selected.
        tableViewAdapter = new MailingListTableAdapter(getContext());
        mTableView.setAdapter(tableViewAdapter);

        mTableView.setTableViewListener(new TableViewListener(mTableView, tableViewAdapter));
    }

    private void populateFromStorage() {
        //populate fields and contacts
        fields = (List<Contact.Field>)dataManager.get("contactfields");
        contacts = (List<Contact>)dataManager.get("allContacts");

        buildTableData();

        tableViewAdapter.setAllItems(columnHeaders, rowHeaders, cells);
    }

    private void buildTableData() {
        //add rowHeaders
        rowHeaders = new ArrayList<>();
        // Labels run 1 to n while row indexes run 0 to n-1: three contacts get labels 1, 2 and 3.
        for(int i = 1; i <= contacts.size(); i++) {
            rowHeaders.add(new LabelCell(String.valueOf(i), String.valueOf(i)));
        }

        //add columnHeaders
        columnHeaders = new ArrayList<>();
        columnHeaders.add(new TextCell(String.valueOf(0), "Select All"));
        int i = 1;
        for(Contact.Field field : fields) {
            // ContactId gets no header, so header ids stay consecutive. With the five default
            // fields plus ContactId, the headers are Select All (0) and DisplayName to Note (1 to
            // 5).
            if (Contact.Field.ContactId.equals(field))
                continue;
            columnHeaders.add(new TextCell(String.valueOf(i), field.name()));
            i++;
        }

        //add cells
        cells = new ArrayList<>();
        int rowNum = 0;
        for(Contact contact : contacts) {
            List<Cell> cellRow = new ArrayList<>();

            //check box
            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(0), true));

            //columns
            int colNum = 1;
            for (Contact.Field field : fields) {

                switch (field) {
                    case DisplayName:
                        // Cell ids join the row and column numbers as text: row 2, column 3 gives
                        // "23".
                        cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.getDisplayName()));
                        break;
                    case Email:
                        // Email, Address and PhoneNumber show only the first entry. A contact
                        // without one gets an empty cell, so every row keeps the same column
                        // count.
                        if (contact.getEmails().isEmpty()) {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), ""));
                        } else {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.getEmails().get(0).getAddress()));
                        }
                        break;
                    case Address:
                        if (contact.getAddresses().isEmpty()) {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), ""));
                        } else {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.getAddresses().get(0).getFormattedAddress()));
                        }
                        break;
                    case PhoneNumber:
                        if (contact.getPhoneNumbers().isEmpty()) {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), ""));
                        } else {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.getPhoneNumbers().get(0).getNumber()));
                        }
                        break;
                    case Note:
                        // A null note becomes an empty string.
                        cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.getNote() == null ? "" : contact.getNote()));
                        break;
                }

                colNum++;
            }

            // rowNum advances after each row is built, so row i of cells holds contacts.get(i).
            rowNum++;
            cells.add(cellRow);
        }
    }

    @Override
    public VerificationError verifyStep() {
        return null;
    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {
        List<Contact> selectedContacts = new ArrayList<>();
        // With no contacts the method returns without advancing or showing an error.
        if (contacts.isEmpty()) return;

        int rowNum = 0;
        for(List<Cell> row : cells) {
            // Cell 0 is the checkbox cell, read as a boolean. The row's index maps back to the
            // contact at the same position in contacts.
            if ((boolean)row.get(0).getRawValue()) {
                selectedContacts.add(contacts.get(rowNum));
            }

            rowNum++;
        }

        if (!selectedContacts.isEmpty()) {
            // Replaces the full list under "contacts" with only the chosen ones. "allContacts" is
            // left alone, so coming back to this step lists everyone again.
            dataManager.put("contacts", selectedContacts);
            callback.goToNextStep();
        } else {
            showSelectionError();
        }
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Back here returns to the field selection step.
        callback.goToPrevStep();
    }

    @Override
    public void onSelected() {
        // Rebuilding on each selection picks up any field changes made in the first step.
        populateFromStorage();
    }

    @Override
    public void onError(@NonNull VerificationError error) {
        Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showSelectionError() {
        new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.AppTheme))
                .setMessage("Please select at least 1 contact to import")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
