/*
 * Hosts the two-step list-creation wizard, whose steps come from ListStepperAdapter. The activity
 * is also the key-value store both steps share: the MailingList travels under "mailingList" and
 * the logo Uri under "customLogo". It holds a Realm instance that onDestroy closes. It passes
 * image-crop results back to ListNameFragment through a LogoSelectionListener. When the stepper
 * reports completion, a success dialog ends the activity with RESULT_OK.
 */
package ca.lannorel.mailinglist.createList;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.models.MailingList;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.theartofdev.edmodo.cropper.CropImage;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class CreateListActivity extends AppCompatActivity implements StepperLayout.StepperListener, StepDataManager, RealmProvider {

    private final String TAG = "CreateListActivity";

    @BindView(R.id.stepperLayout)
    public StepperLayout mStepperLayout;

    /**
     * Scratch data the steps write and read through put and get; a new empty map is made in each
     * onCreate.
     */
    private Map<String, Object> dataMap;

    /**
     * Set by ListNameFragment when its view is created; onActivityResult calls it after a
     * successful crop.
     */
    private LogoSelectionListener logoListener;

    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_list);
        ButterKnife.bind(this);

        // Made before the adapter is set, so any step that calls put or get finds a map.
        dataMap = new HashMap<>();

        mStepperLayout.setAdapter(new ListStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);

        // Initialization runs before the default Realm is fetched; CustomizeListFragment keeps the
        // same order on its worker thread.
        DbHelper.initialize(this.getApplicationContext());
        realm = Realm.getDefaultInstance();
    }

    @Override
    public Realm getRealm() {
        // Each call fetches a fresh instance and replaces the stored one, so getCurrentRealm and
        // onDestroy see only the latest; instances handed out earlier are the caller's to close.
        realm = Realm.getDefaultInstance();
        return realm;
    }

    @Override
    public Realm getCurrentRealm() {
        return realm;
    }

    @Override
    protected void onDestroy() {
        // The isClosed check skips an instance that other code has already closed.
        if (!realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public void put(String key, Object value) {
        dataMap.put(key, value);
    }

    @Override
    public Object get(String key) {
        return dataMap.get(key);
    }

    @Override
    public void onCompleted(View completeButton) {
        // CustomizeListFragment calls callback.complete() only after it has stored and written the
        // list, which brings the stepper here; the dialog shows only if a list is stored.
        MailingList list = (MailingList)get("mailingList");
        if (list != null) {
            // show success alert dialog
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                    .setMessage("Success: " + list.getName() + " has been created")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The caller gets RESULT_OK only once the user taps Ok.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onError(VerificationError verificationError) {
    }

    @Override
    public void onReturn() {
    }

    @Override
    public void onStepSelected(int newStepPosition) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 203: crop image request, 204: crop image error result
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Any result code other than RESULT_OK and 204 is ignored. The listener must
                // already be set, which ListNameFragment does in onCreateView before its button
                // can start the crop.
                Uri resultUri = result.getUri();
                // notify the logo listener
                logoListener.onLogoSelected(resultUri);
                Log.d(TAG, resultUri.toString());
            } else if (resultCode == 204) {
                Exception error = result.getError();
                // String.valueOf turns a null message into the text "null".
                Log.e(TAG,String.valueOf(error.getMessage()));
            }
        }
    }

    /**
     * Each call replaces the previous listener, so only the latest one receives results.
     */
    public void setLogoListener(LogoSelectionListener logoListener) {
        this.logoListener = logoListener;
    }
}
