package ca.lannorel.mailinglist.tableview.sort;

import android.view.MenuItem;
import android.widget.PopupMenu;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.tableview.holder.ColumnHeaderViewHolder;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.sort.SortState;

/**
 * Offers Ascending / Descending in a popup on a column header and sorts the table by that column.
 */
public class ColumnHeaderSorter {

    private final ColumnHeaderViewHolder columnHeaderViewHolder;
    private final TableView tableView;

    public ColumnHeaderSorter(ColumnHeaderViewHolder columnHeaderViewHolder, TableView tableView) {
        this.columnHeaderViewHolder = columnHeaderViewHolder;
        this.tableView = tableView;
    }

    public void open() {
        // The popup is anchored to the header's own view, so it opens at the pressed column.
        PopupMenu popup = new PopupMenu(columnHeaderViewHolder.itemView.getContext(), columnHeaderViewHolder.itemView);
        popup.inflate(R.menu.menu_column_sort);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The layout position is the column the user sees, even while the header line
                // waits to be laid out again after a change.
                int column = columnHeaderViewHolder.getLayoutPosition();
                // Any item other than Descending sorts ascending. A new menu entry would sort
                // ascending too.
                if (item.getItemId() == R.id.action_sort_descending) {
                    tableView.sortColumn(column, SortState.DESCENDING);
                } else {
                    tableView.sortColumn(column, SortState.ASCENDING);
                }
                return true;
            }
        });
        popup.show();
    }
}
