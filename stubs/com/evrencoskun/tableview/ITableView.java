// Stand-in for TableView's com.evrencoskun.tableview.ITableView (the TableView library is served by no registry here).
package com.evrencoskun.tableview;

import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.SortState;

public interface ITableView {
    ITableViewListener getTableViewListener();

    void sortColumn(int column, SortState sortState);
}
