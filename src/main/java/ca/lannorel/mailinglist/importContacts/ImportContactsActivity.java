/*
 * Hosts the contacts import stepper and serves as the shared key-value store its steps read and
 * write through StepDataManager. Nothing is set up until READ_CONTACTS is granted: then the store
 * is created, the contacts library initialised and the step adapter attached. A denied permission
 * either ends the activity with a toast or, when permanently denied, offers the app's settings
 * page. A Realm instance is opened on create and closed on destroy, and finishing the stepper
 * shows a success dialog that returns RESULT_OK.
 */
package ca.lannorel.mailinglist.importContacts;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.database.DbHelper;

import com.github.tamir7.contacts.Contacts;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class ImportContactsActivity extends AppCompatActivity implements StepDataManager, StepperLayout.StepperListener {

    private final String tag = ImportContactsActivity.class.getSimpleName();

    /**
     * Created only in onPermissionGranted, together with the step adapter, so steps reach put and
     * get only after it exists.
     */
    private Map<String, Object> stepData;

    @BindView(R.id.stepperLayout)
    public StepperLayout mStepperLayout;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import_contacts);
        ButterKnife.bind(this);

        // check() returns before the user answers; the callbacks run later, so the code after this
        // block runs while the stepper is still empty.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        stepData = new HashMap<>();
                        // Initialised before the adapter is set, so the steps find the contacts
                        // library ready when they query it.
                        Contacts.initialize(getApplicationContext());
                        mStepperLayout.setAdapter(new ImportContactsStepAdapter(getSupportFragmentManager(), ImportContactsActivity.this));
                        mStepperLayout.setListener(ImportContactsActivity.this);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Log.d(tag, "Contacts permissions denied");
                        // A permanent denial keeps the activity open under the dialog, since the
                        // system no longer prompts; a plain denial finishes at once.
                        if (response.isPermanentlyDenied()) {
                            showPermissionDialog();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.import_contacts_activity_permission_denied_text,
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The rationale is not shown; the system prompt is requested again
                        // directly.
                        token.continuePermissionRequest();
                    }
                }).check();

        DbHelper.initialize(getApplicationContext());
        realm = Realm.getDefaultInstance();

    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions");
        builder.setMessage("We need permission to read your contacts before we can import them!");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void openAppSettings() {
        // Opens this app's page in system settings, where the permission can be granted by hand.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivityForResult(i, 101);
    }

    @Override
    public void put(String key, Object value) {
        // Duplicate keys overwrite the earlier value, and get returns null for a key never put.
        this.stepData.put(key, value);
    }

    @Override
    public Object get(String key) {
        return this.stepData.get(key);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        Log.d(tag, "Step selected:" + newStepPosition);
    }

    @Override
    public void onError(VerificationError error) {
    }

    @Override
    public void onReturn() {
        // Leaving through the stepper's return action closes the activity without calling
        // setResult.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The check avoids closing an instance that is already closed.
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public void onCompleted(View completeButton) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                .setMessage("Success: Import completed!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK is set only after the user confirms the dialog, and the caller
                        // receives it when the activity finishes.
                        setResult(RESULT_OK);
                        ImportContactsActivity.this.finish();
                    }
                }).show();

    }
}
