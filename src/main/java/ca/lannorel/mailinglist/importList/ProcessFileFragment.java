/*
 * Import step where the user names the list; completing it turns the chosen file and columns into
 * a stored mailing list. The name is written into the shared step data on every edit. On complete,
 * a worker thread reads the columns, file path and name saved earlier, imports the file, copies
 * the result into Realm and records an analytics event. It then posts a message to a main-thread
 * Handler, which hides the progress indicator and either shows an error dialog or stores the new
 * list's id under mailingListId and completes the stepper.
 */
package ca.lannorel.mailinglist.importList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.util.CsvUtils;
import ca.lannorel.mailinglist.util.SharedPrefs;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessFileFragment extends Fragment implements BlockingStep {

    private SharedPreferences preferences;
    @BindView(R.id.listNameEditText)
    EditText mListNameEditText;

    private StepDataManager dataManager;
    private final String tag = "ProcessFileFragment";

    public static ProcessFileFragment newInstance() { return new ProcessFileFragment(); }

    /**
     * Steps share their data through the hosting activity, so attaching to an activity that lacks
     * StepDataManager fails at once.
     */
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
        View view = inflater.inflate(R.layout.fragment_import_list_step2, container, false);
        ButterKnife.bind(this, view);

        preferences = getActivity().getSharedPreferences(
                getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);

        // This will listen for changes in the list name
        mListNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The result of verifyStep is discarded here, so this call shows nothing to the user.
            @Override
            public void afterTextChanged(Editable s) {
                // Save the list name
                saveListName(s.toString());
                // Re-verify the step
                verifyStep();
            }
        });

        return view;
    }

    @Override
    public void onSelected() {
        //nothing to do here
    }

    @Override
    public void onCompleteClicked(final StepperLayout.OnCompleteClickedCallback callback) {

        // The progress indicator stays on screen until the Handler receives one of the two result
        // messages.
        callback.getStepperLayout().showProgress("Importing list, please wait ...");
        // Handles the result of the import: 1001 = failure, 1002 = success
        final Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                switch (m.what) {
                    case 1001:
                        callback.getStepperLayout().hideProgress();
                        showImportError();
                        break;
                    case 1002:
                        // For code 1002, obj carries the imported MailingList; for 1001 it carries
                        // the exception, which is not read.
                        MailingList mailingList = (MailingList) m.obj;

                        //save id of mailing list
                        dataManager.put("mailingListId",mailingList.getId());

                        callback.getStepperLayout().hideProgress();
                        callback.complete();
                        break;
                    default:
                        // getMessageName is Handler's own helper that names a message for logging.
                        Log.d(tag, "Unknown message: " + getMessageName(m));
                        break;
                }

            }
        };

        //Call on a background thread to not block the UI
        Thread importThread = new Thread(new Runnable() {
            public void run() {
                // These three values come from the shared step data: columns and filePath as
                // SelectFileFragment stored them, and listName from this step's text watcher.
                List<Column> columns = getColumns();
                String csvFile = getFilePath();
                String listName = getListName();

                try {

                    DbHelper.initialize(getContext());
                    // The worker thread opens its own Realm and closes it once the list is copied.
                    Realm realm = Realm.getDefaultInstance();
                    // Any exception from reading the file, copying it or tracking it lands in the
                    // catch below and becomes message 1001.
                    MailingList m = CsvUtils.importCsv(columns, csvFile, listName);
                    DbHelper.getInstance().copyMailingList(realm, m);
                    realm.close();

                    trackImport(m);
                    // The Handler runs on the main looper, so the UI changes that follow happen on
                    // the main thread and not on this worker.
                    mHandler.obtainMessage(1002, m).sendToTarget();
                } catch (Exception e) {
                    // e.getMessage() can be null, so String.valueOf keeps Log.e from throwing inside
                    // this catch block.
                    Log.e(tag, String.valueOf(e.getMessage()));
                    trackImportError(csvFile, e);
                    mHandler.obtainMessage(1001, e).sendToTarget();
                }
            }
        });
        importThread.start();
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // This is the last step: the stepper shows Complete here, not Next
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Back is allowed from this step without any verification first.
        callback.goToPrevStep();
    }

    @Override
    public VerificationError verifyStep() {
        // A name made only of spaces counts as filled in, because the text is not trimmed.
        if (mListNameEditText.getText().toString().isEmpty()) {
            return new VerificationError("Please enter a name for the list");
        }
        // Null tells the stepper that the step is valid.
        return null;
    }

    @Override
    public void onError(VerificationError error) {
        Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private void saveListName(String listName) {
        dataManager.put("listName", listName);
    }

    /**
     * Unchecked cast: whatever was stored under columns is taken to be a List of Column.
     */
    private List<Column> getColumns() {
        return (List<Column>) dataManager.get("columns");
    }

    private String getFilePath(){
        return (String) dataManager.get("filePath");
    }

    private String getListName() {
        return (String) dataManager.get("listName");
    }

    private void showImportError() {

        new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.AppTheme))
                .setMessage("Error: Import failed. Please check that the file is formatted correctly.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).show();
    }

    /**
     * Property values are strings, with counts converted by Integer.toString; a list with 3
     * columns and 40 rows records NumColumns 3 and NumRows 40.
     */
    private void trackImport(MailingList mailingList) {
        Map<String, String> properties = new HashMap<>();
        properties.put("ListName", mailingList.getName());
        properties.put("NumColumns", Integer.toString(mailingList.getColumns().size()));
        properties.put("NumRows", Integer.toString(mailingList.getRows().size()));

        boolean isPremium = SharedPrefs.isAdFree(getContext());
        properties.put("IsPremium", Boolean.toString(isPremium));

        Analytics.getInstance().trackEvent("ImportList", properties);
    }

    /**
     * Called from the worker thread's catch block with the path that was being imported.
     */
    private void trackImportError(String file, Exception e) {
        Map<String, String> properties = new HashMap<>();
        properties.put("FileName", file);
        properties.put("Exception", e.getMessage());

        boolean isPremium = SharedPrefs.isAdFree(getContext());
        properties.put("IsPremium", Boolean.toString(isPremium));

        Analytics.getInstance().trackEvent("ImportListError", properties);
    }
}
