/*
 * Cell is a table cell model for the TableView sort interface, made of an id and a content object.
 * The constructor also records String.valueOf(value), which turns null into "null". setValue later
 * replaces only value and leaves that string as it was built.
 */
package ca.lannorel.mailinglist.models.table;

import com.evrencoskun.tableview.sort.ISortableModel;

public class Cell implements ISortableModel {
    private String id;
    private Object value;
    private String stringValue;

    public Cell(String id, Object value) {
        this.id = id;
        this.value = value;
        this.stringValue = String.valueOf(value);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Object getContent() {
        return value;
    }

    public Object getRawValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
