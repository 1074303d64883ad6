/*
 * Binds the table's models to its views: TextCell column headers, LabelCell row headers and Cell
 * items, each inflated from its own layout with a single view type. One cell layout holds a text
 * view, a checkbox and an image, and the runtime type of the cell's raw value chooses which one is
 * visible. countItems reports how many rows of cells the adapter holds, which the table listener
 * uses to walk every row.
 */
package ca.lannorel.mailinglist.tableview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.table.Cell;
import ca.lannorel.mailinglist.models.table.LabelCell;
import ca.lannorel.mailinglist.models.table.TextCell;
import ca.lannorel.mailinglist.tableview.holder.CellViewHolder;
import ca.lannorel.mailinglist.tableview.holder.ColumnHeaderViewHolder;
import ca.lannorel.mailinglist.tableview.holder.RowHeaderViewHolder;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

public class MailingListTableAdapter extends AbstractTableAdapter<TextCell, LabelCell, Cell> {

    private static final String TAG = "a";


    public MailingListTableAdapter(Context context) {
        super(context);
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        // Get Cell xml Layout
        View layout = LayoutInflater.from(mContext).inflate(R.layout.component_tableview_cell, parent, false);

        // Create a Cell ViewHolder
        return new CellViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition) {
        // The casts assume the table was filled with Cell items and CellViewHolder holders,
        // matching the create method above.
        Cell cell = (Cell) cellItemModel;
        CellViewHolder viewHolder = (CellViewHolder) holder;

        // A Drawable value shows only the image and a Boolean only the checkbox; anything else is
        // shown as text.
        if (cell.getRawValue() instanceof Drawable) {
            viewHolder.cell_textview.setVisibility(View.GONE);
            viewHolder.cell_checkbox.setVisibility(View.GONE);
            viewHolder.cell_image.setVisibility(View.VISIBLE);
            viewHolder.cell_image.setImageDrawable((Drawable)cell.getRawValue());
        } else if (cell.getRawValue() instanceof Boolean) {
            viewHolder.cell_textview.setVisibility(View.GONE);
            viewHolder.cell_image.setVisibility(View.GONE);
            viewHolder.cell_checkbox.setVisibility(View.VISIBLE);
            viewHolder.cell_checkbox.setChecked((Boolean)cell.getRawValue());
        } else {
            viewHolder.cell_textview.setVisibility(View.VISIBLE);
            // Bind cell data
            viewHolder.cell_textview.setText(String.valueOf(cell.getRawValue()));
            // Every branch hides the widgets it does not use: a widget left as it was stays visible,
            // so a recycled holder can still show it.
            viewHolder.cell_checkbox.setVisibility(View.GONE);
            viewHolder.cell_image.setVisibility(View.GONE);

        }



        // Width is reset to wrap content on each bind so a recycled container fits the new
        // content, and requestLayout makes the view measure again.
        viewHolder.cell_container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        viewHolder.cell_textview.requestLayout();
    }

    @Override
    public int getCellItemViewType(int position) {
        // A single view type means every cell shares one holder layout; the type is chosen at bind
        // time instead.
        return 0;
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.component_tableview_columnheader, parent, false);

        // The column header holder gets the table view, which the sorter opened from a long press
        // works with.
        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnItemModel, int columnPosition) {
        TextCell columnHeader = (TextCell) columnItemModel;
        ColumnHeaderViewHolder headerViewHolder = (ColumnHeaderViewHolder) holder;

        headerViewHolder.setColumnHeader(columnHeader);
    }

    @Override
    public int getColumnHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.component_tableview_rowheader, parent, false);
        return new RowHeaderViewHolder(layout);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition) {
        LabelCell rowHeader =  (LabelCell)rowHeaderItemModel;
        RowHeaderViewHolder rowHeaderViewHolder =  (RowHeaderViewHolder)holder;

        rowHeaderViewHolder.row_header_textview.setText(String.valueOf(rowHeader.getRawValue()));
    }

    @Override
    public int getRowHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateCornerView() {
      // Inflated with no parent, so the corner view takes its size from its own layout and the
      // table adds it where it belongs.
      return LayoutInflater.from(mContext).inflate(R.layout.component_tableview_cornerlayout, null, false);
    }

    /**
     * Counts the rows of cells; an empty table gives zero.
     */
    public  int countItems(){
        if(mCellItems.isEmpty()){
            return 0;
        } else {
            return mCellItems.size();
        }
    }
}
