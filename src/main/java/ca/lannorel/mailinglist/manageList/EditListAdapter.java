package ca.lannorel.mailinglist.manageList;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.Column;

import java.util.List;

/**
 * RecyclerView adapter that shows one row per column of a list: its label and type, with edit and
 * delete buttons. It is the RowMoveListener of the drag helper: a drag moves the row on screen and
 * is reported to the listener, which stores the new order.
 */
public class EditListAdapter extends RecyclerView.Adapter<EditListAdapter.ColumnViewHolder> implements RowMoveListener {

    public interface OnItemActionListener {
        void onEditColumn(Column column);

        void onDeleteColumn(Column column);

        void onMoveColumn(int fromPosition, int toPosition);
    }

    /**
     * May be null until set, and the adapter then shows no rows.
     */
    private List<Column> columns;
    private OnItemActionListener listener;

    public EditListAdapter(List<Column> columns) {
        this.columns = columns;
    }

    /**
     * Replaces the list without redrawing, so the caller notifies the change.
     */
    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    /**
     * Must be set before any tap or drag, because the button handlers and onMove call it without a
     * null check.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_edit_list_item, parent, false);

        final ColumnViewHolder holder = new ColumnViewHolder(v);

        // The handlers are set once per holder and read its adapter position at tap time. A
        // recycled or moved row therefore acts on the column it now shows.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEditColumn(columns.get(holder.getAdapterPosition()));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteColumn(columns.get(holder.getAdapterPosition()));
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ColumnViewHolder holder, int position) {
        Column column = columns.get(position);
        holder.nameView.setText(column.getName());
        // String.valueOf shows a null type as "null".
        holder.typeView.setText(String.valueOf(column.getDataType()));
    }

    @Override
    public int getItemCount() {
        return columns == null ? 0 : columns.size();
    }

    // The listener reorders the stored columns, which this adapter's list shows.
    @Override
    public void onMove(int from, int to) {
        // The stored order changes before the screen moves, so a rebind of the moved rows reads
        // the new order.
        listener.onMoveColumn(from, to);
        notifyItemMoved(from, to);
    }

    // Swiping is disabled in ItemTouchHelperCallback.
    @Override
    public void onSwiped(int position) {
    }

    /**
     * Holds one column row's views, looked up once when the row is created.
     */
    public static class ColumnViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView typeView;
        private ImageButton editButton;
        private ImageButton deleteButton;

        public ColumnViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.column_name);
            typeView = (TextView) v.findViewById(R.id.column_type);
            editButton = (ImageButton) v.findViewById(R.id.column_edit);
            deleteButton = (ImageButton) v.findViewById(R.id.column_delete);
        }
    }
}
