/*
 * Hosts the list import as a stepper and acts as the shared data store that the steps read and
 * write by key. On creation it asks for external storage read and write permissions, inflates the
 * stepper, restores the store from saved state if there is any, and opens a Realm that is closed
 * on destroy. Completing the last step shows a confirmation dialog whose button returns RESULT_OK
 * and closes the activity. Going back from the stepper closes it without setting a result.
 */
package ca.lannorel.mailinglist.importList;

import android.app.Activity;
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
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.database.DbHelper;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class ImportListActivity extends AppCompatActivity implements StepDataManager, StepperLayout.StepperListener {

    @BindView(R.id.stepperLayout)
    public StepperLayout mStepperLayout;
    /**
     * Shared step data keyed by strings. It is always a HashMap, whether created here or restored
     * from the Bundle, and onSaveInstanceState relies on that for its cast.
     */
    private Map<String, Object> stepData;

    private final String tag = "ImportListActivity";

    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogOnAnyDeniedMultiplePermissionsListener dialogListener = DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(this)
                .withTitle("External storage permission")
                .withMessage("We need access to read/write external storage in order to import your list")
                .withButtonText(android.R.string.ok)
                .withIcon(R.drawable.ic_folder_icon)
                .build();

        SnackbarOnAnyDeniedMultiplePermissionsListener snackbarListener = SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                .with((ViewGroup)findViewById(android.R.id.content), "We need access to read/write external storage in order to import your list")
                .withOpenSettingsButton("Settings")
                .withDuration(Snackbar.LENGTH_INDEFINITE)
                .withCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        Log.d(tag, "Snackbar shown");
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        Log.d(tag, "Snackbar dismissed");
                    }
                }).build();

        // Both listeners react when any of the permissions is denied: the snackbar stays until
        // dismissed and offers a button that opens the app settings, and the dialog explains why
        // access is needed.
        CompositeMultiplePermissionsListener compositeListener = new CompositeMultiplePermissionsListener(snackbarListener, dialogListener);
        Dexter.withActivity(this)
                .withPermissions(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .withListener(compositeListener)
                .check();

        setContentView(R.layout.activity_import_list);
        ButterKnife.bind(this);

        // This store is saved with the instance state, so it outlives a rotation.
        stepData = new HashMap<>();
        if (savedInstanceState != null) {
            // The key must match the one used in onSaveInstanceState.
            stepData = (Map<String, Object>) savedInstanceState.getSerializable("stepData");
        }

        // The steps adapter gets this activity as well as the fragment manager; the stepper
        // reports its events back through the listener set next.
        mStepperLayout.setAdapter(new ImportStepsAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);

        // The Realm opened here stays open for the activity's lifetime and is closed in onDestroy.
        DbHelper.initialize(this.getApplicationContext());
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialising the map also serialises every value stored in it, so every value a step puts
        // here must be serializable for this to succeed.
        outState.putSerializable("stepData", (HashMap<String, Object>) stepData);
    }

    @Override
    public void put(String key, Object data) {
        // A later put with the same key replaces the earlier value.
        stepData.put(key, data);
    }

    @Override
    public Object get(String key) {
        // Returns null for a key that was never put.
        return stepData.get(key);
    }


    @Override
    public void onError(VerificationError error) {
        // Do nothing
    }

    @Override
    public void onCompleted(View completeButton) {

        // The result is set and the activity finishes only when the dialog's button is pressed,
        // not when the stepper reports completion.
        new AlertDialog.Builder(
                new ContextThemeWrapper(ImportListActivity.this, R.style.AppTheme))
                .setMessage("Success: Import completed!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).show();
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        Log.d(tag, "Step selected:" + newStepPosition);
    }

    @Override
    public void onReturn() {
        // Close the importer
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The check keeps a Realm that is already closed from being closed a second time.
        if(!realm.isClosed()) {
            realm.close();
        }
    }
}
