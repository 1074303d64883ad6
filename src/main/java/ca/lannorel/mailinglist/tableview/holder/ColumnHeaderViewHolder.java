/*
 * Holds a column header's text view and fills it from the header cell's raw value.
 */
package ca.lannorel.mailinglist.tableview.holder;

import android.view.View;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.table.TextCell;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * A column header of the table; a long press on it opens the ColumnHeaderSorter.
 */
public class ColumnHeaderViewHolder extends AbstractViewHolder {

    public final TextView column_header_textview;

    public ColumnHeaderViewHolder(View itemView, ITableView tableView) {
        super(itemView);
        column_header_textview = (TextView) itemView.findViewById(R.id.column_header_textview);
    }

    public void setColumnHeader(TextCell columnHeader) {
        // String.valueOf turns any raw value, text or not, into its string form before it is
        // displayed.
        column_header_textview.setText(String.valueOf(columnHeader.getRawValue()));
    }
}
