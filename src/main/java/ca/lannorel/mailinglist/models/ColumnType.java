/*
 * Lists the data types a column can hold, each paired with a human-readable label.
 */
package ca.lannorel.mailinglist.models;

public enum ColumnType {
    NAME("Name"),
    ADDRESS("Address"),
    EMAIL_ADDRESS("Email Address"),
    PHONE("Phone"),
    POSTAL_CODE("Postal Code"),
    NOTES("Notes"),
    TEXT("Text"),
    NUMERIC("Numeric"),
    DATE("Date/Time"),
    CHECKBOX("Checkbox");

    private String label;

    ColumnType(String label) {
        this.label = label;
    }

    /**
     * Returns the constant names in declaration order, such as "EMAIL_ADDRESS", not labels such as
     * "Email Address". This is the same form that Column stores.
     */
    public static String[] names() {
        ColumnType[] types = ColumnType.values();
        String[] strings = new String[types.length];

        for (int i = 0; i < types.length; i++) {
            strings[i] = types[i].name();
        }

        return strings;
    }

    public String getLabel() {
        return label;
    }
}
