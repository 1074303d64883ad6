/*
 * Import step where the user picks a CSV or text file, the columns read from it are shown for
 * editing, and the path and column list are saved into the shared step data. The column list stays
 * hidden until a file yields at least one column. A file is accepted only after it passes the
 * extension check and CsvUtils.readCsv returns columns. The path is then shown and saved, an
 * EditListColumnsAdapter is built over those columns, and each name or type change is written back
 * under the columns key.
 */
package ca.lannorel.mailinglist.importList;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.util.CsvUtils;
import ca.lannorel.mailinglist.util.PermissionUtils;

import com.codekidlabs.storagechooser.StorageChooser;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.List;

public class SelectFileFragment extends Fragment implements BlockingStep {

    private SharedPreferences preferences;
    /**
     * This is the same list object that is handed to the adapter, so edits the adapter makes to
     * its Column objects are already visible here.
     */
    private List<Column> columns;
    private EditListColumnsAdapter columnAdapter;
    private StepDataManager dataManager;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.columnHeaderLinearLayout)
    LinearLayout columnHeaderLinearLayout;

    @BindView(R.id.fileTextView)
    TextView mTextView;

    private final String tag = "SelectFileFragment";

    public static SelectFileFragment newInstance() {
        return new SelectFileFragment();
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
        View view = inflater.inflate(R.layout.fragment_import_list_step1, container, false);
        ButterKnife.bind(this, view);

        preferences = getActivity().getSharedPreferences(
                getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // Nothing is shown until a valid file has been picked.
        hideColumns();

        return view;
    }

    @Override
    public void onSelected() {
        //nothing to do here
    }

    @OnClick(R.id.buttonChooseFile)
    void startFileChooserDialog() {

        // Asks for storage access each time the chooser opens; the chooser is shown right away
        // without waiting for the answer.
        PermissionUtils.requestStoragePermissions(getActivity());

        StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(getActivity())
                .withFragmentManager(getActivity().getFragmentManager())
                .allowCustomPath(true)
                .setType("file")
                .showHidden(true)
                .withPreference(preferences)
                .build();

        chooser.show();

        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {

                // Restrict file selection to .csv and .txt files
                if (!path.endsWith(".csv") && !path.endsWith(".txt")) {
                    // The extension check above is case-sensitive, so a path ending in .CSV is
                    // rejected.
                    Toast.makeText(getContext(), "Error: Please choose a .csv or .txt file to import", Toast.LENGTH_SHORT).show();
                    return;
                }

                final List<Column> columns = CsvUtils.readCsv(path);
                // A failed read, or a file with no columns, returns before anything is saved, so
                // an earlier choice stays as it was.
                if (columns == null || columns.isEmpty()) {
                    // Show an error message that the users chose an invalid file
                    new AlertDialog.Builder(getContext())
                            .setMessage("Error: Could not extract columns from the file. Please try again or choose another file. \n\nIf you're still having problems, please contact us and we'd be happy to help!")
                            .setPositiveButton("Ok", null).show();
                    return;
                }

                // verifyStep checks the text of this view, so it is set only for a file that
                // passed both checks.
                mTextView.setText(path);
                saveFilePath(path);

                // Re-verify the step
                verifyStep();

                // Built with the one-argument constructor, so its rows have no visible delete
                // button.
                columnAdapter = new EditListColumnsAdapter(columns);
                columnAdapter.setListener(new EditListColumnsAdapter.ColumnChangeListener() {

                    @Override
                    public void onColumnChanged(int position, Column column) {

                        Log.d(tag, position + ":" + column.toString());
                        // position is the row's adapter position, which is the same index the
                        // column has in the list.
                        updateColumn(column, position);
                    }

                    @Override
                    public void onColumnRemoved(int position) {
                        // Do nothing
                    }

                });

                // Saves the list under the columns key, where ProcessFileFragment reads it.
                setColumns(columns);

                mRecyclerView.setAdapter(columnAdapter);
                showColumns();
            }
        });
    }

    private void hideColumns() {
        columnHeaderLinearLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showColumns(){
        columnHeaderLinearLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void setColumns(List<Column> columns) {
        this.columns = columns;
        dataManager.put("columns", this.columns);
    }

    private void updateColumn(Column column, int position) {
        // The Column passed in is the adapter's own element at that position, so set stores the
        // same object back, and put keeps the key pointing at this list.
        columns.set(position, column);
        dataManager.put("columns", columns);
    }

    private void saveFilePath(String selectedPath) {

        Log.d(tag, "Import file: " + selectedPath);

        // Save the file path
        dataManager.put("filePath", selectedPath);
    }

    @Override
    public VerificationError verifyStep() {
        // The text is empty until a file has been accepted.
        if (mTextView.getText().toString().isEmpty()) {
            return new VerificationError("Please choose a file to import");
        }
        return null;
    }

    @Override
    public void onError(VerificationError error) {
        Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Complete does nothing from this step.
     */
    @Override
    public void onCompleteClicked(final StepperLayout.OnCompleteClickedCallback callback) {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // Next moves on with no further checks here.
        callback.goToNextStep();
    }

    /**
     * Back does nothing from this step.
     */
    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
    }
}
