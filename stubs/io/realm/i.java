// Stand-in for the accessor interface that Realm generates for the MailingList model.
package io.realm;

import java.util.Date;

public interface i {
    void c(String name);
    void d(String customLogoUri);
    void c(Date createdDate);
    void d(Date updatedDate);
    void a(int size);
    RealmList h();
    RealmList i();
    String j();
    String k();
    Date l();
    Date z_();
    int n();
    String o();
}
