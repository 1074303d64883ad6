// Stand-in for TableView's com.evrencoskun.tableview.sort.SortState (the TableView library is served by no registry here).
package com.evrencoskun.tableview.sort;

/**
 * Has no UNSORTED, unlike the TableView library.
 */
public enum SortState {
    ASCENDING,
    DESCENDING
}
