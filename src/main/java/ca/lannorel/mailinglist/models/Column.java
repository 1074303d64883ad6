/*
 * Column is one persisted, ordered field of a list entry: an id, a display name, a data type
 * stored as a string, a value stored as a string, and a mandatory flag. Most public accessors
 * delegate to a single-letter method (c, b, d, e, g to l) that reads or writes the matching field,
 * while setId writes its field directly. getDataType and getValue convert the raw strings on the
 * way out, and ordering uses the order number alone.
 */
package ca.lannorel.mailinglist.models;

import ca.lannorel.mailinglist.util.FormatUtils;

import io.realm.RealmObject;

import java.io.Serializable;

public class Column extends RealmObject implements io.realm.d, Serializable, Comparable {
    private String id;                  // Unique identifier
    private String name;                // Name displayed to user
    private int order;
    private String dataType;
    private String value;               // Value of the column, stored as a string
    private boolean mandatory;


    /**
     * Constructors
     */
    public Column() {
        // Generate an id
        setMandatory(true);
        // Each new column gets its own random id, and mandatory starts as true.
        setId(FormatUtils.randomId());
    }

    // Copy constructor
    public Column(Column column) {
        setMandatory(true);
        // The copy gets a fresh random id instead of the source's, so the original and the copy
        // stay distinct.
        setId(FormatUtils.randomId());
        setName(column.getName());
        setOrder(column.getOrder());
        // The data type and value are copied as raw strings, which bypasses the enum and
        // empty-string conversions in the getters.
        d(column.j());
        e(column.k());
        setMandatory(column.isMandatory());
    }


    public String getName() {
        return h();
    }
    public void setName(String name) {
        c(name);
    }

    public int getOrder() {
        return i();
    }

    public void setOrder(int order) {
        b(order);
    }

    public ColumnType getDataType() {
        // The stored string is the enum constant's name as written by setDataType. valueOf throws
        // IllegalArgumentException for any other text, and null maps to null.
        return j() == null ? null : ColumnType.valueOf(j());
    }

    public void setDataType(ColumnType dataType) {
        d(dataType == null ? null : dataType.toString());
    }

    public String getId() {
        return g();
    }

    public Object getValue() {
        // A null stored value reads as "", so callers can call toString on the result without
        // checking for null.
        if (k() == null) {
            return "";
        } else {
            return k();
        }
    }

    public void setValue(Object value) {
        // Any object is stored by its toString. For example, Integer 42 becomes "42", and reading
        // it back yields the String "42" rather than the Integer.
        e(value == null ? null : value.toString());
    }

    public boolean isMandatory() {
        return l();
    }

    public void setMandatory(boolean mandatory) {
        b(mandatory);
    }

    // Blanks a deleted column, so it shows empty and never blocks an entry.
    public void reset() {
        setName("");
        setValue("");
        setMandatory(false);
    }

    @Override
    public String toString() {
        return "Column{" +
                "id='" + g() + '\'' +
                ", name='" + h() + '\'' +
                ", order=" + i() +
                ", dataType='" + j() + '\'' +
                ", value='" + k() + '\'' +
                ", isMandatory=" + l() +
                '}';
    }

    public int compareOrder(Column other) {
        // Sorts in ascending order. Orders 2 and 5 give a negative result, which puts the first
        // column earlier.
        return Integer.compare(this.i(), other.i());
    }

    @Override
    public int compareTo(Object o) {
        // The argument is cast to Column, so comparing with any other type throws
        // ClassCastException.
        return this.compareOrder((Column) o);
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public void b(int order) {
        this.order = order;
    }

    @Override
    public void d(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public void e(String value) {
        this.value = value;
    }

    @Override
    public void b(boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public String g() {
        return id;
    }

    @Override
    public String h() {
        return name;
    }

    @Override
    public int i() {
        return order;
    }

    @Override
    public String j() {
        return dataType;
    }

    @Override
    public String k() {
        return value;
    }

    @Override
    public boolean l() {
        return mandatory;
    }
}
