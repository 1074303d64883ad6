/*
 * Receives row drag moves and swipes as adapter positions.
 */
package ca.lannorel.mailinglist.manageList;

public interface RowMoveListener {
    void onMove(int from, int to);

    void onSwiped(int position);
}
