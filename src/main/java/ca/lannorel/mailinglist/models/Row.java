/*
 * Row is one persisted entry of a list: an id, a list of Column cells holding the entry's values,
 * and two timestamps. setColumns and addColumn stamp the update time through b(new Date()). Two
 * static factories build comparators for sorting rows, one by the string value at a column index
 * and one by getCreatedDate.
 */
package ca.lannorel.mailinglist.models;

import android.util.Log;

import ca.lannorel.mailinglist.util.FormatUtils;

import io.realm.ac;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Row extends RealmObject implements ac, Serializable {

    private String id;
    private RealmList<Column> cells;
    private Date createdDate;
    private Date updatedDate;

    /**
     * Constructors.
     */
    public Row() {
        // The no-argument constructor leaves cells null. getColumns returns null until addColumn
        // or setColumns creates a list.
        this(null);
    }

    public Row(RealmList<Column> columns) {
        setId(FormatUtils.randomId());
        // The two timestamps come from separate Date calls.
        a(new Date());
        b(new Date());
        setCells(columns);
    }


    public String getId() {
        return e();
    }

    public List<Column> getColumns() {
        return f();
    }

    public void setColumns(List<Column> columns) {
        // Copies the columns into a new RealmList, so the caller's list stays independent, and
        // then refreshes the update time.
        setCells(new RealmList<>(columns.toArray(new Column[columns.size()])));
        b(new Date());
    }

    public void addColumn(Column column) {
        // Creates the cell list on first use so that rows built with no columns can still grow.
        if (f() == null) {
            setCells(new RealmList<>());
        }
        f().add(column);
        b(new Date());
    }

    public Date getCreatedDate() {
        return this.h();
    }

    @Override
    public String toString() {
        return "Row{" +
                "id='" + e() + '\'' +
                ", data=" + f() +
                ", createdDate=" + g() +
                ", updatedDate=" + h() +
                '}';
    }

    public static Comparator<Row> comparatorByColumn(final int column) {
        return new Comparator<Row>() {
            @Override
            public int compare(Row row1, Row row2) {
                // Two rows with no cells compare as equal.
                if (row1.getColumns().isEmpty() && row2.getColumns().isEmpty()) {
                    return 0;
                }

                // A row lacking a cell at the index also counts as equal, and one empty row lands
                // here too. For example, with column 2 and rows of 3 and 2 cells, the result is 0
                // and a debug line is logged.
                if (row1.getColumns().size() <= column || row2.getColumns().size() <= column) {
                    Log.d("Row", "Row doesn't have " + column + " columns");
                    return 0;
                }

                Column row1Column = row1.getColumns().get(column);
                Column row2Column = row2.getColumns().get(column);

                // Compares the values as strings with case-sensitive String.compareTo. "Zed" sorts
                // before "adam", and "10" before "9".
                return row1Column.getValue().toString().compareTo(row2Column.getValue().toString());
            }
        };
    }

    public static Comparator<Row> comparatorByCreatedDate() {
        return new Comparator<Row>() {
            @Override
            public int compare(Row o1, Row o2) {
                // Ascending by getCreatedDate. A null date throws NullPointerException.
                return o1.getCreatedDate().compareTo(o2.getCreatedDate());
            }
        };
    }

    public void setCells(RealmList cells) {
        this.cells = cells;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void a(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public void b(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    @Override
    public String e() {
        return id;
    }

    @Override
    public RealmList f() {
        return cells;
    }

    @Override
    public Date g() {
        return createdDate;
    }

    @Override
    public Date h() {
        return updatedDate;
    }
}
