/*
 * A Cell whose content is a String label, with nothing added.
 */
package ca.lannorel.mailinglist.models.table;

public class LabelCell extends Cell {

    public LabelCell(String id, String text) {
        super(id, text);
    }
}
