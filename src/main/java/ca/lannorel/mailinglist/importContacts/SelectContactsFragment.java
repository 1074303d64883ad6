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

import com.b.a.a.b_2;
import com.evrencoskun.tableview.TableView;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.a_2;
import com.stepstone.stepper.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview step, which shows the loaded contacts in a table so the user can choose which ones
 * to import.
 */
public class SelectContactsFragment extends Fragment implements a_2 {
    private StepDataManager dataManager;

    private List<b_2.b_3> fields = new ArrayList<>();
    private List<b_2> contacts;

    @BindView(R.id.contacts_table)
    TableView mTableView;
    private MailingListTableAdapter tableViewAdapter;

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
        tableViewAdapter = new MailingListTableAdapter(m());
        mTableView.setAdapter(tableViewAdapter);

        mTableView.setTableViewListener(new TableViewListener(mTableView, tableViewAdapter));
    }

    private void populateFromStorage() {
        //populate fields and contacts
        fields = (List<b_2.b_3>)dataManager.get("contactfields");
        contacts = (List<b_2>)dataManager.get("contacts");

        buildTableData();

        tableViewAdapter.setAllItems(columnHeaders, rowHeaders, cells);
    }

    private void buildTableData() {
        //add rowHeaders
        rowHeaders = new ArrayList<>();
        // Row labels are numbered from 1, while row indexes in cell ids start at 0.
        for(int i = 1; i <= contacts.size(); i++) {
            rowHeaders.add(new LabelCell(String.valueOf(i), String.valueOf(i)));
        }

        //add columnHeaders
        columnHeaders = new ArrayList<>();
        columnHeaders.add(new TextCell(String.valueOf(0), "Select All"));
        int i = 1;
        for(b_2.b_3 field : fields) {
            // ContactId is always among the selected fields but gets no column, so column
            // numbering skips it.
            if (b_2.b_3.ContactId.equals(field))
                continue;
            columnHeaders.add(new TextCell(String.valueOf(i), field.name()));
            i++;
        }

        //add cells
        cells = new ArrayList<>();
        int rowNum = 0;
        for(b_2 contact : contacts) {
            List<Cell> cellRow = new ArrayList<>();

            //check box
            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(0), true));

            //columns
            int colNum = 1;
            // Each cell id is made by joining the row and column numbers as text. For example, row
            // 1 column 12 and row 11 column 2 both give "112".
            for (b_2.b_3 field : fields) {

                switch (field) {
                    // Fields that have no case here, such as ContactId, add no cell but still
                    // increase colNum.
                    case DisplayName:
                        cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.a()));
                        break;
                    case Email:
                        // Only the first address, email or phone number is shown, and an empty
                        // list gives an empty cell.
                        if (contact.c().isEmpty()) {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), ""));
                        } else {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.c().get(0).a()));
                        }
                        break;
                    case Address:
                        if (contact.e().isEmpty()) {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), ""));
                        } else {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.e().get(0).a()));
                        }
                        break;
                    case PhoneNumber:
                        if (contact.b().isEmpty()) {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), ""));
                        } else {
                            cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.b().get(0).a()));
                        }
                        break;
                    case Note:
                        cellRow.add(new Cell(String.valueOf(rowNum) + String.valueOf(colNum), contact.d() == null ? "" : contact.d()));
                        break;
                }

                colNum++;
            }

            rowNum++;
            cells.add(cellRow);
        }
    }

    @Override
    public d d() {
        return null;
    }

    @Override
    public void a(final StepperLayout.g callback) {
        List<b_2> selectedContacts = new ArrayList<>();
        // With no contacts loaded, the step neither moves forward nor shows an error.
        if (contacts.isEmpty()) return;

        int rowNum = 0;
        for(List<Cell> row : cells) {
            // Row N of the table and index N in contacts refer to the same contact, because both
            // were built in the same order.
            if ((boolean)row.get(0).getRawValue()) {
                selectedContacts.add(contacts.get(rowNum));
            }

            rowNum++;
        }

        if (!selectedContacts.isEmpty()) {
            // Replaces the full "contacts" list with only the contacts the user kept checked, for
            // the next step.
            dataManager.put("contacts", selectedContacts);
            callback.b();
        } else {
            showSelectionError();
        }
    }

    @Override
    public void a(StepperLayout.e callback) {

    }

    @Override
    public void a(StepperLayout.c callback) {
        callback.b();
    }

    @Override
    public void aj() {
        // The table is rebuilt from the stored data each time this step is selected, so it
        // reflects the latest field selection.
        populateFromStorage();
    }

    @Override
    public void a(@NonNull d error) {
        Toast.makeText(m(), error.a(), Toast.LENGTH_SHORT).show();
    }

    private void showSelectionError() {
        new AlertDialog.Builder(new ContextThemeWrapper(this.o(), R.style.AppTheme))
                .b("Please select at least 1 contact to import")
                .a("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .c();
    }
}
