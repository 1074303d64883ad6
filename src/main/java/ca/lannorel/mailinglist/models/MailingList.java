/*
 * MailingList is a persisted, named list that owns its rows and its column definitions, plus a
 * logo URI, two timestamps and a size field. The public getters and setters wrap single-letter
 * methods that read or write those fields. getRows and getColumns return the stored lists
 * themselves, so adding through them changes the persisted contents. The class also acts as a
 * Comparator that orders lists by whatever getCreatedDate returns.
 */
package ca.lannorel.mailinglist.models;

import ca.lannorel.mailinglist.util.FormatUtils;

import io.realm.i;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MailingList extends RealmObject implements i, Serializable, Comparator {

    private String id;
    private RealmList<Row> rows;
    private RealmList<Column> columns;
    private String name;                    // Given name of mailingList
    private String customLogoUri;
    private Date createdDate;
    private Date updatedDate;
    private int size;

    /**
     * Constructors
     */
    public MailingList() {
        // Both lists start empty, so addRow and getRowCount work on a fresh list. The two dates
        // come from separate new Date() calls and can differ by a millisecond.
        setRowList(new RealmList<>());
        setColumnList(new RealmList<>());
        setCreatedDate(new Date());
        setUpdatedDate(new Date());
        setId(FormatUtils.randomId());
    }

    public List<Row> getRows() {
        return h();
    }

    public void setRows(List<Row> rows) {
        // Copies the elements into a new RealmList, so later changes to the caller's list don't
        // appear here. An empty list gives an empty row list, and null throws
        // NullPointerException.
        setRowList(new RealmList<>(rows.toArray(new Row[rows.size()])));
    }

    public void addRow(Row row) {
        // Appends to the row list created by the constructor or by setRows.
        h().add(row);
    }

    public void addAllRows(List<Row> rows) {
        h().addAll(rows);
    }

    public List<Column> getColumns() {
        return i();
    }

    public void addColumn(Column column) {
        // Recreates the column list if it was set to null through setColumnList, then appends the
        // column.
        if (i() == null) {
            setColumnList(new RealmList<>());
        }
        i().add(column);
    }

    public void setColumns(List<Column> columns) {
        setColumnList(new RealmList<>(columns.toArray(new Column[columns.size()])));
    }

    public String getName() {
        return j();
    }

    public void setName(String name) {
        c(name);
    }

    public void setCreatedDate(Date createdDate) {
        c(createdDate);
    }

    public Date getCreatedDate() {
        return z_();
    }

    public void setCustomLogoUri(String uri) {
        d(uri);
    }

    public void setUpdatedDate(Date updatedDate) {
        d(updatedDate);
    }

    public int getRowCount() {
        // Counts the row list itself rather than reading the size field. For example, three addRow
        // calls on a new list give 3.
        return getRows().size();
    }

    public String getId() {
        return o();
    }

    public String getCustomLogoUri() {
        return k();
    }

    @Override
    public String toString() {
        return "MailingList{" +
                "rows=" + h() +
                ", columns=" + i() +
                ", name='" + j() + '\'' +
                ", customLogoUri='" + k() + '\'' +
                ", createdDate=" + l() +
                ", updatedDate=" + z_() +
                ", size=" + n() +
                ", id='" + o() + '\'' +
                '}';
    }

    public int compareByCreatedDate(MailingList mailingList1, MailingList mailingList2) {
        // An earlier date sorts first. If either list's getCreatedDate is null, this throws
        // NullPointerException.
        return mailingList1.getCreatedDate().compareTo(mailingList2.getCreatedDate());
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so anything other than a MailingList throws ClassCastException.
        return compareByCreatedDate((MailingList)o1, (MailingList)o2);
    }

    public void setRowList(RealmList rows) {
        // Accepts a raw RealmList and stores it as given, including null.
        this.rows = rows;
    }

    public void setColumnList(RealmList columns) {
        this.columns = columns;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public void d(String customLogoUri) {
        this.customLogoUri = customLogoUri;
    }

    @Override
    public void c(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public void d(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    @Override
    public void a(int size) {
        this.size = size;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public RealmList h() {
        return rows;
    }

    @Override
    public RealmList i() {
        return columns;
    }

    @Override
    public String j() {
        return name;
    }

    @Override
    public String k() {
        return customLogoUri;
    }

    @Override
    public Date l() {
        return createdDate;
    }

    @Override
    public Date z_() {
        return updatedDate;
    }

    @Override
    public int n() {
        return size;
    }

    @Override
    public String o() {
        return id;
    }
}
