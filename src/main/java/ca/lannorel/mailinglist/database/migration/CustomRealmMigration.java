/*
 * Upgrades a Realm database created at schema version 0 by adding a String field customLogoUri to
 * MailingList. Analytics events are logged before and after that step. Any other oldVersion passes
 * through with no schema change. equals and hashCode make every instance equal to every other, so
 * configurations built with separate migration objects compare alike.
 */
package ca.lannorel.mailinglist.database.migration;

import android.util.Log;

import ca.lannorel.mailinglist.analytics.Analytics;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom Realm database migration that runs when the database version changes.
 *
 * When adding fields to a RealmModel, make sure to change the schema version
 * in {@link DbHelper#DbHelper(Context)}.
 */
public class CustomRealmMigration implements RealmMigration
{
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
    {
        RealmSchema schema = realm.getSchema();
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("OldVersion", Long.toString(oldVersion));

        Log.d("CustomRealmMigration", "oldVersion = " + oldVersion);

        if (oldVersion == 0)
        {
            Analytics.getInstance().logEvent("StartRealmMigration", eventParams);
            // oldVersion is advanced past the step just started, so the log and the completion
            // event report the version reached, here 1.
            oldVersion++;
            Log.d("CustomRealmMigration", "Migrating from oldVersion " + (oldVersion - 1) + " to " + oldVersion);

            schema.get("MailingList")
                    .addField("customLogoUri", String.class);

            // The completion event overwrites OldVersion with the version reached, while the start
            // event was sent with the original value.
            eventParams.put("OldVersion", Long.toString(oldVersion));
            Analytics.getInstance().logEvent("CompleteRealmMigration", eventParams);
        }
    }

    @Override
    public boolean equals(Object object)
    {
        return object instanceof CustomRealmMigration;
    }

    @Override
    public int hashCode()
    {
        return 37;
    }
}
