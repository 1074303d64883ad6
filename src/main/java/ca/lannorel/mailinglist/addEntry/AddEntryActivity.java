/*
 * Runs the screen for entering rows into one mailing list. It opens a Realm, places an
 * AddEntryFragment in activity mode and an ads fragment into their holders, and is the
 * RealmProvider those fragments get their Realm from. The held Realm is created in onCreate, can
 * be swapped by getRealm, and is closed in onDestroy unless state has been saved since. While a
 * password is enabled, back is blocked and an unlock menu item opens a password dialog; a correct
 * password unlocks the list and leaves with RESULT_OK. A forgot-password dialog hands off to an
 * email app.
 */
package ca.lannorel.mailinglist.addEntry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.ads.ShowAdsFragment;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.util.SharedPrefs;

import com.squareup.picasso.Picasso;

import io.realm.Realm;

public class AddEntryActivity extends AppCompatActivity implements RealmProvider {

    private final String TAG = "AddEntryActivity";

    @BindView(R.id.customLogoImageView)
    ImageView mCustomLogoImageView;

    private SharedPreferences preferences;
    private FragmentManager fragmentManager;

    private Realm realm;
    /**
     * Tracks whether onCreate has yet to open the Realm; false means this instance opened it and
     * onDestroy should close it.
     */
    private boolean realmOpenPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Realm is opened before super.onCreate so that fragments the framework restores
        // during that call can already get it through getCurrentRealm.
        if (realmOpenPending) {
            DbHelper.initialize(this.getApplicationContext());
            realm = Realm.getDefaultInstance();
            realmOpenPending = false;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_entry);
        ButterKnife.bind(this);

        preferences = getSharedPreferences(
                getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);

        // The list id from the caller is passed on unchecked; when it is null the fragment loads
        // no list and no columns.
        String listId = getIntent().getStringExtra("listId");

        // Add AddEntryFragment
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Mode true makes the fragment manage this activity's logo; replace swaps out any fragment
        // already in the holder, such as one restored by super.onCreate.
        transaction.replace(R.id.fragment_holder, AddEntryFragment.newInstanceWithMode(listId, true),
                "ADD_ENTRY");
        transaction.commit();

        // Show ads
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.ads_fragment_holder, new ShowAdsFragment(),
                "SHOW_ADS");
        transaction.commit();

    }

    @Override
    protected void onDestroy() {
        // Only a Realm this instance opened, and not flagged again by onSaveInstanceState, is
        // closed; the isClosed check avoids closing it twice.
        if (!realmOpenPending) {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        super.onDestroy();
    }

    @Override
    public Realm getRealm() {
        // Replaces the held instance with a fresh one; a Realm held before is closed here, and
        // onDestroy closes only the last one.
        Realm previousRealm = realm;
        realm = Realm.getDefaultInstance();
        if (previousRealm != null && !previousRealm.isClosed()) {
            previousRealm.close();
        }
        return realm;
    }

    @Override
    public Realm getCurrentRealm() {
        // Returns the held instance without opening a new one, so it is null only before onCreate
        // has run.
        return realm;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (SharedPrefs.isPasswordEnabled(this)) {
            // The unlock item exists only while a password is enabled, so action_unlock can reach
            // onOptionsItemSelected only then.
            getMenuInflater().inflate(R.menu.menu_addentry, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_unlock) {
            showUnlockDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a password is enabled, so the screen cannot be left without
        // unlocking; otherwise the caller gets RESULT_OK.
        if (SharedPrefs.isPasswordEnabled(this)) {
            Toast.makeText(getApplicationContext(), "List locked - use the lock icon on the top right to unlock", Toast.LENGTH_SHORT).show();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once state is saved the flag reads as pending again, so the onDestroy that follows
        // leaves the Realm open.
        realmOpenPending = true;
    }

    public void setLogoImage(String logoUri) {
        try {
            // Picasso loads the image asynchronously into the bound view; a NullPointerException
            // raised while building the request is logged and the logo is left as it was.
            Log.d(TAG, "Setting imageView to " + logoUri);
            Picasso.with(this)
                    .load(logoUri)
                    .into(mCustomLogoImageView);
        } catch (NullPointerException ex) {
            Log.e(TAG, "Couldn't set logo: " + ex.getMessage());
        }
    }

    public void hideLogo() {
        // The field is null once the bindings are cleared, and the call is skipped then.
        if (mCustomLogoImageView != null) {
            mCustomLogoImageView.setVisibility(View.GONE);
        }
    }

    private void showUnlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the builder attaches the view to the dialog through
        // setView.
        final View view = inflater.inflate(R.layout.dialog_add_entry, null);

        builder.setView(view);
        final EditText passwordEditText = view.findViewById(R.id.passwordEditText);

        TextView forgotPasswordTextView = view.findViewById(R.id.forgotPasswordTextView);
        // The underline flag is ORed onto the existing paint flags, so the text looks like a link
        // and keeps its other flags.
        forgotPasswordTextView.setPaintFlags(forgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {

                // The typed text is checked through SharedPrefs; only a match unlocks the list and
                // leaves the screen.
                if (SharedPrefs.checkPassword(getApplicationContext(),
                        passwordEditText.getText().toString())) {

                    Toast.makeText(getApplicationContext(), "List unlocked", Toast.LENGTH_SHORT).show();
                    SharedPrefs.unlockList(getApplicationContext());

                    setResult(RESULT_OK);
                    // Calls the framework's back handling directly, skipping this class's override
                    // and its password check.
                    AddEntryActivity.super.onBackPressed();

                    dialogInterface.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showForgotPasswordDialog() {
        // Inform user to email us!
        new AlertDialog.Builder(new ContextThemeWrapper(
                this, R.style.AppTheme))
                .setTitle("Forgot Password")
                .setMessage("Please contact us to receive a backup password - an email window will popup once you select Ok")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendPasswordEmail();
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void sendPasswordEmail() {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle email addresses, and the
        // chooser lets the user pick one of them.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.contact_email)));

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject_forgot_password));

        startActivity(Intent.createChooser(intent, getString(R.string.contact_chooser_title)));
    }

}
