// Stand-in for the accessor interface that Realm generates for the Column model.
package io.realm;

public interface d {
    void c(String name);
    void b(int order);
    void d(String dataType);
    void e(String value);
    void b(boolean mandatory);
    String g();
    String h();
    int i();
    String j();
    String k();
    boolean l();
}
