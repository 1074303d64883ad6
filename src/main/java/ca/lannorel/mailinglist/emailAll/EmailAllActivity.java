/*
 * Collects every non-empty value from the email-address columns of all rows of the list named by
 * the "mailingListId" extra. It passes them as blind-copy recipients to an email-app chooser, then
 * closes itself with RESULT_OK.
 */
package ca.lannorel.mailinglist.emailAll;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.models.Row;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens an email to every address in the list's email columns (as BCC), then finishes.
 */
public class EmailAllActivity extends AppCompatActivity {

    private final String TAG = "EmailAllActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DbHelper is initialized before the default Realm instance is taken, and that instance is
        // closed once the addresses have been copied out.
        DbHelper.initialize(this.getApplicationContext());
        Realm realm = Realm.getDefaultInstance();

        List<String> addresses = new ArrayList<>();
        MailingList list = DbHelper.getInstance().getMailingList(realm, getIntent().getStringExtra("mailingListId"));
        if (list != null) {
            for (Row row : list.getRows()) {
                for (Column column : row.getColumns()) {
                    // A value counts only in an EMAIL_ADDRESS column with non-empty text. A row
                    // with two email columns adds two addresses, and the same address in several
                    // rows is added each time.
                    if (ColumnType.EMAIL_ADDRESS.equals(column.getDataType())
                            && column.getValue() != null && !column.getValue().toString().isEmpty()) {
                        addresses.add(column.getValue().toString());
                    }
                }
            }
        } else {
            Log.e(TAG, "Couldn't find mailing list to email");
        }
        // The addresses are plain strings by now, so the Realm can be closed before the intent is
        // built.
        realm.close();

        // When no list is found the array is empty, and the chooser still opens with no
        // recipients.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_BCC, addresses.toArray(new String[addresses.size()]));
        startActivity(Intent.createChooser(intent, getString(R.string.email_all_chooser_title)));

        setResult(RESULT_OK);
        finish();
    }
}
