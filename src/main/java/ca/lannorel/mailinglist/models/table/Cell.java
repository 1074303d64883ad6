package ca.lannorel.mailinglist.models.table;

import com.evrencoskun.tableview.sort.g;

public class Cell implements g {
    private String id;
    private Object value;
    private String stringValue;

    public Cell(String id, Object value) {
        this.id = id;
        this.value = value;
        this.stringValue = String.valueOf(value);
    }

    @Override
    public String a() {
        return id;
    }

    @Override
    public Object b() {
        return value;
    }

    public Object getRawValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
