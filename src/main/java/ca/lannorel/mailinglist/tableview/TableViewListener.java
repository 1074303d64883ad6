/*
 * Handles touches on the table so that column 0 works as a column of row checkboxes. Tapping a
 * cell in column 0 flips that row, tapping the column 0 header flips its label and sets every row,
 * and long-pressing any column header opens a sorter for that column. Each change is written to
 * the cell models held by the adapter before notifyDataSetChanged redraws, so the models, not the
 * widgets, carry the selection.
 */
package ca.lannorel.mailinglist.tableview;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import ca.lannorel.mailinglist.tableview.holder.CellViewHolder;
import ca.lannorel.mailinglist.tableview.holder.ColumnHeaderViewHolder;
import ca.lannorel.mailinglist.tableview.sort.ColumnHeaderSorter;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;

public class TableViewListener implements ITableViewListener {

    private final String tag = "TableViewListener";

    private TableView tableView;
    private MailingListTableAdapter adapter;

    public TableViewListener(TableView tableView, MailingListTableAdapter adapter) {
        this.tableView = tableView;
        this.adapter = adapter;

    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition) {
        // Only checkbox cells in column 0 react; rowPosition must be a real row and the holder a
        // cell holder.
        if(columnPosition == 0 && rowPosition >= 0 && cellView instanceof CellViewHolder){
            Log.d(tag, "Cell selected: " + columnPosition + ", " + rowPosition);
            CellViewHolder cellViewHolder = (CellViewHolder) cellView;
            boolean isChecked = cellViewHolder.cell_checkbox.isChecked();
            cellViewHolder.cell_checkbox.setChecked(!isChecked);
            // The model is updated along with the widget so the value survives when
            // notifyDataSetChanged rebinds the rows.
            adapter.getCellItem(columnPosition, rowPosition).setValue(!isChecked);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition) {

    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {
        if(columnPosition == 0){
            // The header's own text is the state: "Select All" becomes "Select None" with every
            // row unchecked, and "Select None" becomes "Select All" with every row checked. Any
            // other text changes nothing but still redraws.
            switch (adapter.getColumnHeaderItem(columnPosition).getRawValue().toString()){
                case "Select All":
                    adapter.getColumnHeaderItem(columnPosition).setValue("Select None");
                    setAllChecked(false);
                    break;
                case "Select None":
                    adapter.getColumnHeaderItem(columnPosition).setValue("Select All");
                    setAllChecked(true);
                    break;
            }

            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {
        if (columnHeaderView instanceof ColumnHeaderViewHolder) {

            ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) columnHeaderView;
            // A new sorter is made for each long press, built from the pressed header's holder and
            // the table view.
            ColumnHeaderSorter columnHeaderSorter = new ColumnHeaderSorter(columnHeaderViewHolder, tableView);
            columnHeaderSorter.open();

        }
    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {

    }

    /**
     * Sets column 0 of each row in the models only; the caller redraws afterwards.
     */
    private void setAllChecked(boolean isChecked) {
        for (int i = 0; i < adapter.countItems(); i++) {
            adapter.getCellItem(0,i).setValue(isChecked);
        }
    }
}
