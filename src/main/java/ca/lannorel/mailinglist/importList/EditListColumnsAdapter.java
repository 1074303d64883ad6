/*
 * Shows the columns read from an imported file as editable rows in a RecyclerView and writes each
 * edit straight back into the Column objects of the list it was given. onCreateViewHolder builds a
 * row and attaches its spinner, text, delete and checkbox listeners once; onBindViewHolder then
 * fills that row from the column at its position. The listeners find their column through the
 * holder's current adapter position and change it in place. They report name and type edits, and
 * delete clicks, to the ColumnChangeListener set with setListener.
 */
package ca.lannorel.mailinglist.importList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;

import java.util.ArrayList;
import java.util.List;

public class EditListColumnsAdapter extends RecyclerView.Adapter<EditListColumnsAdapter.ViewHolder> {

    /**
     * Callbacks from row widgets; the position passed is the holder's adapter position at the
     * moment the event fires.
     */
    public interface ColumnChangeListener {
        void onColumnChanged(int position, Column column);

        void onColumnRemoved(int position);
    }

    private List<Column> columns;

    /**
     * Read once per row when its ViewHolder is built; it decides whether the delete button is
     * visible or only hidden, still keeping its space in the layout.
     */
    private boolean deletable;

    private ColumnChangeListener listener;

    public EditListColumnsAdapter(List<Column> columns) {
        this(columns, false);
    }

    public EditListColumnsAdapter(List<Column> columns, boolean deletable) {
        this.columns = columns;
        this.deletable = deletable;
    }

    public List<Column> getColumns() {return columns;}

    /**
     * A null list is replaced by a new one first. After appending, the new last index is reported
     * as inserted, and then every row from 0 to the new size is asked to rebind.
     */
    public void addColumn(Column column) {

        if(columns == null){
            columns = new ArrayList<>();
        }

        columns.add(column);
        notifyItemInserted(columns.size()-1);
        notifyItemRangeChanged(0,columns.size());
    }

    /**
     * A position at or beyond the size is only logged and the list is not changed. Any removal
     * redraws every row, so the numbers shown in the remaining rows shift down.
     */
    public void removeColumn(int position) {
        if(columns.size() > position) {
            columns.remove(position);
            notifyDataSetChanged();
        }
        else{
            Log.e("EditListColumnsAdapter", "Cannot remove column at position " + position);
        }
    }

    public void setListener(ColumnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindColumn(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColumnViewHolder(parent, viewType);
    }

    /**
     * Fills a row from columns.get(position): the name text, the spinner entry that matches the
     * column's type, the one-based row number and the optional box.
     */
    public void bindColumn(final ViewHolder holder, int position) {

        Column column = columns.get(position);

        holder.columnName.setText(column.getName());

        ColumnType[] columnTypes = ColumnType.values();

        int i = 0;
        // The spinner's entries are indexed like ColumnType.values(), so the index of the matching
        // constant is the entry to select; for a column whose type is the third constant the loop
        // stops with i = 2.
        for(ColumnType type : columnTypes){
            if(type.equals(column.getDataType())){
                holder.columnType.setSelection(i);
                break;
            }
            i++;
        }

        if(i == 0){
            holder.columnType.setSelection(0);
        }

        // Numbers are one-based, so position 0 shows 1.
        holder.columnNumber.setText(Integer.toString(position + 1));

        // The box means "optional"; a recycled row must not keep another column's state.
        holder.optional.setChecked(!column.isMandatory());

    }

    /**
     * Listeners are attached here once per holder, not in bindColumn, so a recycled row keeps them
     * and they read the position the holder has when the event happens.
     */
    public ViewHolder createColumnViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_import_list_step1_row, parent,
                false);

        final ViewHolder holder = new ViewHolder(view);

        holder.columnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used as an index into ColumnType.values(), so the order
                // of the entries given to the spinner in ViewHolder must follow that order.
                ColumnType selectedType = ColumnType.values()[position];

                Column col = columns.get(holder.getAdapterPosition());
                col.setDataType(selectedType);
                listener.onColumnChanged(holder.getAdapterPosition(), col);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });


        holder.columnName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The typed text becomes the column's name. setText in bindColumn
                // triggers this too.
                Column col = columns.get(holder.getAdapterPosition());
                col.setName(s.toString());
                listener.onColumnChanged(holder.getAdapterPosition(), col);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter itself removes nothing here; it is up to the listener to act, for
                // example through removeColumn.
                listener.onColumnRemoved(holder.getAdapterPosition());
            }
        });

        holder.optional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box means the column is optional, so mandatory is stored as its
                // inverse. Unlike the other listeners, this one does not notify the
                // ColumnChangeListener.
                columns.get(holder.getAdapterPosition()).setMandatory(!isChecked);
            }
        });

        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return columns == null ? 0 : columns.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.dataTypeSpinner)
        Spinner columnType;

        @BindView(R.id.columnNameEditText)
        EditText columnName;

        @BindView(R.id.column_delete)
        ImageButton deleteButton;

        @BindView(R.id.columnNumber)
        TextView columnNumber;

        @BindView(R.id.optionalCheckbox)
        CheckBox optional;


        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            columnName.setGravity(Gravity.CENTER);

            // The entry labels come from ColumnType.names(). Both the closed spinner and its
            // drop-down rows have their text centered.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(),
                    android.R.layout.simple_spinner_item, ColumnType.names()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View typeView = super.getView(position, convertView, parent);
                    return centerText(typeView);
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    return centerText(view);
                }

                private View centerText(View convertView) {
                    TextView preview = (TextView) convertView.findViewById(android.R.id.text1);
                    preview.setGravity(Gravity.CENTER);
                    return convertView;
                }
            };

            deleteButton.setVisibility(deletable ? View.VISIBLE : View.INVISIBLE);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            columnType.setAdapter(adapter);
            columnType.setGravity(Gravity.CENTER);
        }
    }
}
