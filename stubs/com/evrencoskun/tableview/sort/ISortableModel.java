// Stand-in for TableView's com.evrencoskun.tableview.sort.ISortableModel (the TableView library is served by no registry here).
package com.evrencoskun.tableview.sort;

public interface ISortableModel {
    String getId();

    Object getContent();
}
