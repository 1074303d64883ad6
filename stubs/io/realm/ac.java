// Stand-in for the accessor interface that Realm generates for the Row model.
package io.realm;

import java.util.Date;

public interface ac {
    void a(Date createdDate);
    void b(Date updatedDate);
    String e();
    RealmList f();
    Date g();
    Date h();
}
