/*
 * Hosts a two-step export wizard in a StepperLayout and serves as the shared store and database
 * source for its step fragments. onCreate binds the layout, asks for external storage read/write
 * permission through Dexter, creates the key-value map, installs ExportStepAdapter, registers
 * itself as the stepper listener, then initializes DbHelper and opens the default Realm. The
 * fragments store their choices through put and read them through get, under the keys
 * "mailingListId", "fileName" and "filePath". When the stepper reports completion, the activity
 * reads the list id and path back to build the success message. The Realm held here is closed in
 * onDestroy.
 */
package ca.lannorel.mailinglist.exportList;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.models.MailingList;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class ExportListActivity extends AppCompatActivity implements StepDataManager, RealmProvider, StepperLayout.StepperListener {

    /**
     * Tag for the debug logs written by the snackbar callbacks.
     */
    private final String logTag = "ExportListActivity";

    // Bind UI
    @BindView(R.id.stepperLayout)
    public StepperLayout mStepperLayout;

    /**
     * Opened in onCreate and replaced on each getRealm call; getCurrentRealm and getSelectedList
     * use whichever instance is held, and onDestroy closes it.
     */
    private Realm realm;
    /**
     * Key-value store shared by both step fragments through put and get; onCreate creates a fresh,
     * empty map each time the activity is created.
     */
    private Map<String, Object> values;


    @Override
    protected void onDestroy() {
        // Closes only if still open, so onDestroy does nothing to an instance that is already
        // closed.
        if (!realm.isClosed())
            realm.close();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_list);
        ButterKnife.bind(this);

        // Ask for read/write external storage permissions
        DialogOnAnyDeniedMultiplePermissionsListener dialogMultiplePermissionsListener =
                DialogOnAnyDeniedMultiplePermissionsListener.Builder.withContext(this)
                        .withTitle("External storage permission")
                        .withMessage("We need access to read/write external storage in order to export your list")
                        .withButtonText(android.R.string.ok)
                        .withIcon(R.drawable.ic_folder_icon)
                        .build();
        // Second denial handler: an indefinite snackbar with a button that opens the app settings;
        // its callback only logs when it is shown or dismissed.
        SnackbarOnAnyDeniedMultiplePermissionsListener snackbarMultiplePermissionsListener =
                SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with((ViewGroup) findViewById(android.R.id.content),
                        "We need access to read/write external storage in order to export your list")
                        .withOpenSettingsButton("Settings")
                        .withDuration(Snackbar.LENGTH_INDEFINITE)
                        .withCallback(new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar snackbar) {
                                Log.d(logTag, "Snackbar shown");
                            }

                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                Log.d(logTag, "Snackbar dismissed");
                            }
                        })
                        .build();
        // The composite forwards each permission result to both listeners, so a denial brings up
        // both the dialog and the snackbar.
        CompositeMultiplePermissionsListener compositePermissionsListener =
                new CompositeMultiplePermissionsListener(snackbarMultiplePermissionsListener, dialogMultiplePermissionsListener);
        // The check reports back through the listener rather than blocking, so the rest of
        // onCreate runs whether or not access is granted.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(compositePermissionsListener)
                .check();

        // values hashmap
        values = new HashMap<>();

        // The adapter gets this activity as its Context; the fragments it creates attach here, and
        // their onAttach requires this class to implement RealmProvider and StepDataManager.
        mStepperLayout.setAdapter(new ExportStepAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
        // Runs before the Realm is opened and before either fragment builds its view and queries
        // through DbHelper.getInstance().
        DbHelper.initialize(getApplicationContext()); // needed for access in fragments
        realm = Realm.getDefaultInstance();
    }

    @Override
    public Realm getRealm() {
        // Each call opens a new default instance and stores it in the field, so later
        // getCurrentRealm calls and onDestroy see that newest instance.
        realm = Realm.getDefaultInstance();
        return realm;
    }

    @Override
    public Realm getCurrentRealm() {
        // Returns the held instance without opening a new one; both fragments query with it on the
        // UI thread.
        return realm;
    }

    @Override
    public void onCompleted(View completeButton) {
        // Called by the stepper after the last step completes its callback; for example, list
        // "Members" and path "/docs" give the message "Success: Exported Members to /docs".
        new AlertDialog.Builder(new ContextThemeWrapper(ExportListActivity.this, R.style.AppTheme))
                .setMessage("Success: Exported " + getSelectedList().getName() + " to " + getFilePath())
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets RESULT_OK before finishing, so the activity that started this one
                        // receives a successful result.
                        setResult(RESULT_OK);
                        ExportListActivity.this.finish();
                    }
                }).show();
    }

    @Override
    public void onError(VerificationError error) {

    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }

    @Override
    public void onReturn() {

    }

    @Override
    public void put(String key, Object value) {
        // A later put replaces the value under the same key, which is how a new radio choice or a
        // chosen folder overrides the default.
        values.put(key, value);
    }

    @Override
    public Object get(String key) {
        // Returns null for a key that was never put; callers that call toString on the result need
        // the key to be present.
        return values.get(key);
    }

    private MailingList getSelectedList () {
        // The id is stored by SelectListFragment; if none was stored, null is passed on to the
        // lookup.
        String mailingListId = (String) get("mailingListId");
        return DbHelper.getInstance().getMailingList(realm, mailingListId);
    }

    private String getFilePath() {
        // The folder chosen or defaulted in ListOptionsFragment, without the file name.
        return (String) get("filePath");
    }
}
