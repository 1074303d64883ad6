package ca.lannorel.mailinglist.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.lannorel.mailinglist.models.MailingList;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        DbHelper db = DbHelper.initialize(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        MailingList l = new MailingList();
        l.setName("x");
        db.copyMailingList(realm, l);
        assertEquals(1, db.getMailingListCount(realm));
    }
}
