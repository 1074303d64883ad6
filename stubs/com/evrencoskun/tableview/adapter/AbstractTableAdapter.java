// Stand-in for TableView's com.evrencoskun.tableview.adapter.AbstractTableAdapter (the TableView library is served by no registry here).
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the table's items and makes its views through the subclass's create and bind methods:
 * one line of column headers, then one line per row with its row header and cells. Every column
 * header and cell gets the same width, so the columns line up.
 */
public abstract class AbstractTableAdapter<CH, RH, C> {

    private static final int COLUMN_WIDTH_DP = 120;

    protected Context mContext;
    protected List<CH> mColumnHeaderItems = new ArrayList<>();
    protected List<RH> mRowHeaderItems = new ArrayList<>();
    protected List<List<C>> mCellItems = new ArrayList<>();

    private final int mColumnWidth;
    private final ColumnHeaderAdapter mColumnHeaderRecyclerViewAdapter = new ColumnHeaderAdapter();
    private final CellRowAdapter mCellRecyclerViewAdapter = new CellRowAdapter();
    private ITableView mTableView;

    public AbstractTableAdapter(Context context) {
        mContext = context;
        // Every column gets this fixed 120 dp width in this stub, while TableView measures the
        // headers and cells and widens each column to fit its widest item.
        mColumnWidth = (int) (COLUMN_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition);

    public abstract int getCellItemViewType(int columnPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition);

    public abstract int getColumnHeaderItemViewType(int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition);

    public abstract int getRowHeaderItemViewType(int rowPosition);

    public abstract View onCreateCornerView();

    public void setTableView(ITableView tableView) {
        mTableView = tableView;
    }

    public ITableView getTableView() {
        return mTableView;
    }

    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        mColumnHeaderItems = columnHeaderItems;
        mRowHeaderItems = rowHeaderItems;
        mCellItems = cellItems;
        notifyDataSetChanged();
    }

    public List<CH> getColumnHeaderItems() {
        return mColumnHeaderItems;
    }

    public List<RH> getRowHeaderItems() {
        return mRowHeaderItems;
    }

    public List<List<C>> getCellItems() {
        return mCellItems;
    }

    public CH getColumnHeaderItem(int columnPosition) {
        return mColumnHeaderItems.get(columnPosition);
    }

    public C getCellItem(int columnPosition, int rowPosition) {
        return mCellItems.get(rowPosition).get(columnPosition);
    }

    public void notifyDataSetChanged() {
        mColumnHeaderRecyclerViewAdapter.notifyDataSetChanged();
        mCellRecyclerViewAdapter.notifyDataSetChanged();
    }

    public RecyclerView.Adapter getColumnHeaderRecyclerViewAdapter() {
        return mColumnHeaderRecyclerViewAdapter;
    }

    public RecyclerView.Adapter getCellRecyclerViewAdapter() {
        return mCellRecyclerViewAdapter;
    }

    private ITableViewListener listener() {
        return mTableView == null ? null : mTableView.getTableViewListener();
    }

    /** The line of column headers. */
    private class ColumnHeaderAdapter extends RecyclerView.Adapter<AbstractViewHolder> {

        @Override
        public int getItemCount() {
            return mColumnHeaderItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getColumnHeaderItemViewType(position);
        }

        @Override
        public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final AbstractViewHolder holder = onCreateColumnHeaderViewHolder(parent, viewType);
            // A click here only reaches the listener, while TableView also marks the clicked cell,
            // row or column as selected and recolors it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener() != null) {
                        listener().onColumnHeaderClicked(holder, holder.getLayoutPosition());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener() != null) {
                        listener().onColumnHeaderLongPressed(holder, holder.getLayoutPosition());
                    }
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(AbstractViewHolder holder, int position) {
            onBindColumnHeaderViewHolder(holder, mColumnHeaderItems.get(position), position);
            holder.itemView.getLayoutParams().width = mColumnWidth;
        }
    }

    /** One line per row: its row header, then its cells. */
    private class CellRowAdapter extends RecyclerView.Adapter<RowViewHolder> {

        @Override
        public int getItemCount() {
            return mCellItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getRowHeaderItemViewType(position);
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout line = new LinearLayout(parent.getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final RowViewHolder rowHolder = new RowViewHolder(line);
            rowHolder.rowHeader = onCreateRowHeaderViewHolder(line, viewType);
            line.addView(rowHolder.rowHeader.itemView);
            rowHolder.rowHeader.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener() != null) {
                        listener().onRowHeaderClicked(rowHolder.rowHeader, rowHolder.getLayoutPosition());
                    }
                }
            });
            rowHolder.rowHeader.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener() != null) {
                        listener().onRowHeaderLongPressed(rowHolder.rowHeader, rowHolder.getLayoutPosition());
                    }
                    return true;
                }
            });
            return rowHolder;
        }

        @Override
        public void onBindViewHolder(RowViewHolder rowHolder, int position) {
            onBindRowHeaderViewHolder(rowHolder.rowHeader, mRowHeaderItems.get(position), position);

            List<C> row = mCellItems.get(position);
            for (int column = 0; column < row.size(); column++) {
                int viewType = getCellItemViewType(column);
                if (column == rowHolder.cells.size() || rowHolder.cellTypes.get(column) != viewType) {
                    rowHolder.putCell(column, viewType);
                }
                AbstractViewHolder cell = rowHolder.cells.get(column);
                onBindCellViewHolder(cell, row.get(column), column, position);
                cell.itemView.getLayoutParams().width = mColumnWidth;
            }
            while (rowHolder.cells.size() > row.size()) {
                rowHolder.removeLastCell();
            }
        }
    }

    private class RowViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout line;
        private AbstractViewHolder rowHeader;
        private final List<AbstractViewHolder> cells = new ArrayList<>();
        private final List<Integer> cellTypes = new ArrayList<>();

        RowViewHolder(LinearLayout line) {
            super(line);
            this.line = line;
        }

        /** Makes the cell holder of a column, in place of the one of another view type. */
        void putCell(final int column, int viewType) {
            final AbstractViewHolder cell = onCreateCellViewHolder(line, viewType);
            cell.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener() != null) {
                        listener().onCellClicked(cell, column, getLayoutPosition());
                    }
                }
            });
            cell.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener() != null) {
                        listener().onCellLongPressed(cell, column, getLayoutPosition());
                    }
                    return true;
                }
            });
            if (column < cells.size()) {
                line.removeViewAt(column + 1);
                cells.set(column, cell);
                cellTypes.set(column, viewType);
            } else {
                cells.add(cell);
                cellTypes.add(viewType);
            }
            line.addView(cell.itemView, column + 1);
        }

        void removeLastCell() {
            cells.remove(cells.size() - 1);
            cellTypes.remove(cellTypes.size() - 1);
            line.removeViewAt(line.getChildCount() - 1);
        }
    }
}
