/*
 * Second step of the export wizard: it lets the user name the file and pick a folder, then writes
 * the chosen list to disk as CSV. onAttach captures the host activity as RealmProvider and
 * StepDataManager. onCreateView reads "mailingListId" from the shared map, fills the name field
 * with the list name and stores the public Documents folder as the default "filePath"; choosing a
 * folder replaces that path. On Complete, the name is stored as "fileName", and a background
 * thread opens its own Realm, writes the rows with CsvUtils and posts a result code to a
 * main-thread Handler. The Handler hides the progress indicator and then either completes the
 * stepper or shows an error dialog.
 */
package ca.lannorel.mailinglist.exportList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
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
import butterknife.OnClick;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.util.CsvUtils;
import ca.lannorel.mailinglist.util.SharedPrefs;

import com.codekidlabs.storagechooser.StorageChooser;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.realm.Realm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ListOptionsFragment extends Fragment implements BlockingStep {

    private final String logTag = "ListOptionsFragment";

    // Bind UI
    @BindView(R.id.listNameEditText) EditText mFileNameEditText;
    @BindView(R.id.fileLocationTextView) TextView mFilePathTextView;

    // class members
    private StepDataManager stepDataManager;
    private RealmProvider realmProvider;
    /**
     * Passed to StorageChooser through withPreference; it is set in onCreateView, before the
     * button that uses it can be clicked.
     */
    private SharedPreferences preferences;

    /**
     * Loaded on the UI thread in onCreateView, then reassigned by the export thread through that
     * thread's own Realm.
     */
    private MailingList mailingList;

    public static ListOptionsFragment newInstance() {
        return new ListOptionsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // ===== Initialize realm provider =====
        // Make sure that the container activity implement the callbacks
        if (!(context instanceof RealmProvider)) {
            // Throws on attach when the host lacks either interface, so a wrong host fails at once
            // rather than at first use.
            throw new RuntimeException(context.toString()
                    + " must implement RealmInstance");
        }
        realmProvider = (RealmProvider) context;

        // Make sure that the container activity implement the callbacks
        if (!(context instanceof StepDataManager)) {
            throw new IllegalStateException("Activity must implement MaterialStepDataManager interface!");
        }
        stepDataManager = (StepDataManager) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each time the view is built, the name resets to the list name and the path resets to the
        // Documents default, so a folder picked earlier is replaced.
        View view = inflater.inflate(R.layout.fragment_export_step2, container, false);

        // Bind UI
        ButterKnife.bind(this, view);

        // Use shared preferences for storing user options
        preferences = getActivity().getSharedPreferences(
                getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);

        // Populate file name
        mailingList = DbHelper.getInstance().getMailingList(realmProvider.getCurrentRealm(), stepDataManager.get("mailingListId").toString());
        // Needs "mailingListId" stored by the first step; for example, a list named "Members"
        // fills the field with "Members", which getExportFile later turns into "Members.csv".
        mFileNameEditText.setText(mailingList.getName());
        // The default is stored in the map as well as shown, because getExportFile reads the map,
        // not the text view.
        stepDataManager.put("filePath", Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
        mFilePathTextView.setText(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());

        return view;
    }

    /**
     * Runs when the view binding class forwards a debounced click on fileLocationButton.
     */
    @OnClick(R.id.fileLocationButton)
    void startFilePathChooserDialog() {
        // Storage chooser dialog when the user clicks the file location button
        StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(getActivity())
                .withFragmentManager(getActivity().getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .allowAddFolder(true)
                .setType("dir")
                .showHidden(true)
                .withPreference(preferences)
                .build();
        chooser.show();
        // get path that the user has chosen
        chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                // Updates both the label that verifyStep checks and the map value that
                // getExportFile reads.
                mFilePathTextView.setText(path);
                stepDataManager.put("filePath", path);
            }
        });
    }

    @Override
    public void onCompleteClicked(final StepperLayout.OnCompleteClickedCallback callback) {
        // Let the user know that the export has started
        callback.getStepperLayout()
                .showProgress("Exporting list, please wait ...");
        // The name is read here on the UI thread, so the background thread takes it from the map
        // instead of touching the EditText.
        stepDataManager.put("fileName", mFileNameEditText.getText().toString());
        // Handle the write operation off ui thread, then update the caller thread
        final Handler outerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The worker thread sends only 1002 for success and 1001 for failure; the
                // exception attached to 1001 is not read here.
                switch (msg.what) {
                    case 1002: // export finished
                        callback.getStepperLayout()
                                .hideProgress();
                        // complete() makes the stepper call the activity's onCompleted, which
                        // shows the success dialog.
                        callback.complete();
                        break;
                    case 1001: // export failed
                        callback.getStepperLayout()
                                .hideProgress();
                        showErrorDialog();
                        break;
                    default:
                        // getMessageName is the Handler's own method and is used only to label
                        // unexpected codes in the log.
                        Log.d(logTag, "Unknown message: " + getMessageName(msg));
                        break;
                }
            }
        };
        // The query and the file I/O run on a plain new thread; a Realm instance can be used only
        // on the thread that opened it, so this thread opens and closes its own instead of using
        // the activity's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbHelper.initialize(getContext());
                Realm realm = Realm.getDefaultInstance();
                // initialize runs again and its return value is used to reload the same list
                // through this thread's Realm, so its fields can be read on this thread.
                mailingList = DbHelper.initialize(getContext()).getMailingList(realm, stepDataManager.get("mailingListId").toString());
                // Only the MEDIA_MOUNTED state counts as writable; for example,
                // MEDIA_MOUNTED_READ_ONLY takes the else branch.
                if (isStorageWritable()) {
                    try {
                        // The target is the chosen folder plus the file name, with ".csv" added
                        // when needed; for example, folder "/docs" and name "Members" give
                        // "/docs/Members.csv".
                        File file = getExportFile();
                        // mkdirs creates the folder and any missing parents; if they already
                        // exist, it returns false without throwing.
                        getExportDirectory().mkdirs();
                        file.getParentFile().createNewFile();
                        Log.d(logTag, "Writing file: " + file.getAbsolutePath());
                        // The list's rows are fetched through this thread's Realm and passed to
                        // the CSV writer together with the full path.
                        CsvUtils.writeCsv(file.getAbsolutePath(), DbHelper.getInstance().getRows(realm, mailingList.getId()));
                        trackExportSuccess(mailingList);
                        outerHandler.obtainMessage(1002)
                                .sendToTarget();
                    } catch (Exception e) {
                        // Any exception from the file steps, the row query, the CSV writer or the
                        // analytics call lands here; String.valueOf keeps a null message from
                        // breaking the log call.
                        Log.d(logTag, String.valueOf(e.getMessage()));
                        // Records the failure with the folder path and the exception message
                        // before the UI is told through code 1001.
                        trackExportFailure(mailingList, stepDataManager.get("filePath").toString(), e);
                        outerHandler.obtainMessage(1001, e)
                                .sendToTarget();
                    }
                } else {
                    // Toasts must be shown from the main thread
                    outerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread through the handler; it hides the progress
                            // indicator but does not complete the stepper, so the user stays on
                            // this step.
                            callback.getStepperLayout()
                                    .hideProgress();
                            Toast.makeText(getContext(), "Error: Storage is not accessible for writing. Please disconnect the USB cable from your device and try again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Closed on the same thread that opened it, after either branch has run.
                realm.close();
            }
        }).start();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Pass callback down to the stepper layout
        callback.goToPrevStep();
    }

    @Override
    public VerificationError verifyStep() {
        // Validate user inputs
        if (mFileNameEditText.getText().toString().isEmpty()) {
            // Only emptiness is checked; the stepper passes this error to onError below, which
            // shows its message.
            return new VerificationError("Please enter a filename");
        } else if (mFilePathTextView.getText().toString().isEmpty()) {
            // The label is filled with the Documents path in onCreateView, so this branch is
            // reached only if the chooser returned an empty path.
            return new VerificationError("Please select a save location for the export file");
        } else {
            return null;
        }
    }

    @Override
    public void onError(VerificationError error) {
        // Shows the message from verifyStep as a short toast.
        Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used only to create the folder before writing; getExportFile works out the target folder on
     * its own.
     */
    private File getExportDirectory() {
        String customPath = stepDataManager.get("filePath").toString();
        // When no path is stored, this falls back to the parent of the public Documents folder,
        // whereas getExportFile falls back to Documents itself.
        if (customPath != null && !customPath.isEmpty()) {
            return new File(customPath);
        } else {
            return new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                    .getParent());
        }
    }

    private File getExportFile() {
        String customPath = stepDataManager.get("filePath").toString();
        String customFileName = stepDataManager.get("fileName").toString();
        // Default to a .csv extension
        if (!customFileName.endsWith(".csv") && !customFileName.endsWith(".txt")) {
            customFileName += ".csv";
        }
        if (customPath != null && !customPath.isEmpty()) {
            return new File(customPath, customFileName);
        } else {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), customFileName);
        }
    }

    /**
     * Checks only the mount state, not permissions or free space.
     */
    private boolean isStorageWritable() {

        // Get the external storage state
        String state = Environment.getExternalStorageState();
        // If the external storage is mounted and writable
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private void showErrorDialog() {
        // The OK button only dismisses the dialog; the step stays open for another attempt.
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
                .setMessage("Oh no... Something went wrong! Please contact us and we'll do our best to help!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Event properties are strings, so counts and flags are converted; this is called from the
     * export thread after the file is written.
     */
    private void trackExportSuccess(MailingList mailingList) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("ListName", mailingList.getName());
        properties.put("NumColumns", Integer.toString(mailingList.getColumns().size()));
        properties.put("NumRows", Integer.toString(mailingList.getRows().size()));
        properties.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
        Analytics.getInstance().trackEvent("ExportList", properties);
    }

    /**
     * Sends the same properties as the success event plus the folder path and the exception
     * message, which may be null.
     */
    private void trackExportFailure(MailingList mailingList, String filePath, Exception e) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("ListName", mailingList.getName());
        properties.put("NumColumns", Integer.toString(mailingList.getColumns().size()));
        properties.put("NumRows", Integer.toString(mailingList.getRows().size()));
        properties.put("FileName", filePath);
        properties.put("Exception", e.getMessage());
        properties.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
        Analytics.getInstance().trackEvent("ExportListError", properties);
    }

    /**
     * As the last step, this one shows Complete rather than Next, so the export starts from
     * onCompleteClicked.
     */
    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {

    }

    @Override
    public void onSelected() {

    }
}
