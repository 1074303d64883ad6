/*
 * A Cell holding a String of text, behaving exactly like Cell.
 */
package ca.lannorel.mailinglist.models.table;

public class TextCell extends Cell {

    public TextCell(String id, String text) {
        super(id, text);
    }
}
