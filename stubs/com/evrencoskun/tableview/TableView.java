// Stand-in for TableView's com.evrencoskun.tableview.TableView (the TableView library is served by no registry here).
package com.evrencoskun.tableview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.ISortableModel;
import com.evrencoskun.tableview.sort.SortState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A table that scrolls sideways: the corner view and the column headers on top, below them the
 * rows (each with its row header), which scroll up and down.
 */
public class TableView extends HorizontalScrollView implements ITableView {

    private final LinearLayout mHeaderLine;
    private final RecyclerView mColumnHeaderRecyclerView;
    private final RecyclerView mCellRecyclerView;
    private AbstractTableAdapter mTableAdapter;
    private ITableViewListener mTableViewListener;

    public TableView(Context context) {
        this(context, null);
    }

    /**
     * Row headers here sit at the start of each row line and scroll sideways with the cells; in
     * TableView, which is a FrameLayout and not a scroll view, row headers keep their own fixed
     * column and the cells scroll past them.
     */
    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);

        mHeaderLine = new LinearLayout(context);
        mHeaderLine.setOrientation(LinearLayout.HORIZONTAL);
        mColumnHeaderRecyclerView = new RecyclerView(context);
        mColumnHeaderRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mHeaderLine.addView(mColumnHeaderRecyclerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mCellRecyclerView = new RecyclerView(context);
        mCellRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        table.addView(mHeaderLine, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        table.addView(mCellRecyclerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
        addView(table, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(AbstractTableAdapter tableAdapter) {
        mTableAdapter = tableAdapter;
        tableAdapter.setTableView(this);
        mHeaderLine.addView(tableAdapter.onCreateCornerView(), 0);
        mColumnHeaderRecyclerView.setAdapter(tableAdapter.getColumnHeaderRecyclerViewAdapter());
        mCellRecyclerView.setAdapter(tableAdapter.getCellRecyclerViewAdapter());
    }

    public void setTableViewListener(ITableViewListener tableViewListener) {
        mTableViewListener = tableViewListener;
    }

    @Override
    public ITableViewListener getTableViewListener() {
        return mTableViewListener;
    }

    /**
     * Orders the rows (cells and row headers together) by the content of one column. The lists the
     * adapter was given keep their order: the adapter gets sorted copies.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void sortColumn(final int column, final SortState sortState) {
        final List<List<Object>> cells = mTableAdapter.getCellItems();
        List<Object> rowHeaders = mTableAdapter.getRowHeaderItems();

        List<Integer> order = new ArrayList<>();
        for (int row = 0; row < cells.size(); row++) {
            order.add(row);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer first, Integer second) {
                int result = compareContent(content(cells.get(first).get(column)),
                        content(cells.get(second).get(column)));
                return sortState == SortState.DESCENDING ? -result : result;
            }
        });

        List<List<Object>> sortedCells = new ArrayList<>();
        List<Object> sortedRowHeaders = new ArrayList<>();
        for (int row : order) {
            sortedCells.add(cells.get(row));
            sortedRowHeaders.add(rowHeaders.get(row));
        }
        mTableAdapter.setAllItems(mTableAdapter.getColumnHeaderItems(), sortedRowHeaders, sortedCells);
    }

    private static Object content(Object item) {
        return item instanceof ISortableModel ? ((ISortableModel) item).getContent() : item;
    }

    @SuppressWarnings("unchecked")
    private static int compareContent(Object first, Object second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        if (first instanceof Comparable && first.getClass() == second.getClass()) {
            return ((Comparable<Object>) first).compareTo(second);
        }
        return String.valueOf(first).compareTo(String.valueOf(second));
    }
}
