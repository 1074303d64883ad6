/*
 * Shows mailing-list rows as cards in a RecyclerView, each card holding one text cell per column
 * plus a date footer. A long press on a card notifies the OnRowLongClickListener and makes that
 * row the single selected one, drawn light gray. getSelectedRow and clearSelection read and reset
 * that selection. Rows are supplied through setRows, and every holder takes its cell count from
 * the first row's columns.
 */
package ca.lannorel.mailinglist.manageList;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.Row;
import ca.lannorel.mailinglist.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowListRowsAdapter extends RecyclerView.Adapter<ShowListRowsAdapter.RowHolder> {

    private final String tag = "ShowListRowsAdapter";
    /**
     * Adapter index of the highlighted row, or -1 when no row is selected.
     */
    private int selectedPosition;
    private OnRowLongClickListener listener;
    /**
     * Held by reference; setRows does not notify, so callers must trigger a redraw themselves.
     */
    private List<Row> rows;

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {

        private final String tag = "MailingListRowHolder";
        private CardView card;
        private LinearLayout itemLayout;
        private TextView updatedView;

        /**
         * The cells are built by the adapter and added to itemLayout in order, so child i later
         * shows column i.
         */
        public RowHolder(View view, List<TextView> cells) {
            super(view);

            card = (CardView) view.findViewById(R.id.list_rows_card);
            itemLayout = (LinearLayout) view.findViewById(R.id.list_rows_item);
            for (int i = 0; i < cells.size(); i++) {
                itemLayout.addView(cells.get(i));
            }
            updatedView = (TextView) view.findViewById(R.id.list_row_updated);
        }

        public void bind(Row row, boolean isSelected) {
            List<Column> columns = row.getColumns();
            String cellText = null;
            // updated date
            String dateString;
            // Loops over the cell views, not the columns, so each row needs at least as many
            // columns as the first row had when the holder was made. Example: a column named City
            // with a null value shows "City:  ".
            int numCells = itemLayout.getChildCount();
            for (int i = 0; i < numCells; i++) {
                Column column = columns.get(i);
                if (column.getValue() != null) {
                    cellText = column.getName() + ":  " + column.getValue();
                } else {
                    cellText = column.getName() + ":  ";
                }
                ((TextView) itemLayout.getChildAt(i)).setText(cellText);
            }
            if (isSelected) {
                card.setCardBackgroundColor(Color.LTGRAY);
            } else {
                card.setCardBackgroundColor(Color.WHITE);
            }

            // The footer shows the row's created date as formatted by FormatUtils.
            dateString = FormatUtils.formatDate(row.getCreatedDate());
            updatedView.setText(dateString);
        }

    }

    public ShowListRowsAdapter() {
        // no row selected initially
        selectedPosition = -1;
    }

    public void setListener(OnRowLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ShowListRowsAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_show_list_rows_item, parent, false);
        // Every holder gets the cell count of rows.get(0); RecyclerView creates holders only while
        // getItemCount is above zero, so rows is non-empty here.
        int numCells = rows.get(0).getColumns().size();
        List<TextView> cellViews = new ArrayList<>();
        for (int i = 0; i < numCells; i++) {
            TextView cellView = new TextView(parent.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cellView.setLayoutParams(layoutParams);
            cellViews.add(cellView);
        }
        final RowHolder holder = new RowHolder(v, cellViews);
        // Example: with row 2 selected, a long press on row 5 calls the listener, sets
        // selectedPosition to 5 and rebinds rows 2 and 5, so row 2 turns white and row 5 light
        // gray. The listener must be set before the first long press.
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getAdapterPosition();
                Row row = rows.get(position);
                listener.onRowLongClick(row);
                int tempSelected = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(tempSelected);
                notifyItemChanged(position);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The highlight is recomputed from selectedPosition on every bind, so a recycled holder
        // always gets the right color.
        holder.bind(rows.get(position), position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        // Zero until setRows is called, which also keeps onCreateViewHolder from running before
        // there are rows.
        return rows == null ? 0 : rows.size();
    }

    /**
     * Resets the selection and rebinds the previously selected row so that it turns white again.
     */
    public void clearSelection() {
        int temp = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(temp);
    }

    public Row getSelectedRow() {
        // Null when rows is unset or no row is selected.
        return rows != null && selectedPosition > -1 ? rows.get(selectedPosition) : null;
    }

    public interface OnRowLongClickListener {
        void onRowLongClick(Row row);
    }
}
