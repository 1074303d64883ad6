package ca.lannorel.mailinglist.addEntry;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per column in a copy of the given list: the column name, marked "*" when
 * mandatory, and an EditText whose input type follows the column's data type, or a checkbox for
 * CHECKBOX columns. Every row gets its list position as the EditText's tag, and checkbox rows also
 * as the checkbox's tag; AddEntryFragment reads those tags to know which value slot a widget
 * belongs to.
 */
public class AddEntryRowAdapter extends RecyclerView.Adapter {

    private List<Column> entries = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowViewHolder rowViewHolder = (RowViewHolder) holder;
        bindRow(rowViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    public AddEntryRowAdapter(List<Column> list) {
        // The list is copied, so later changes to the caller's list do not change the rows shown.
        entries = new ArrayList<>(list);
    }

    public RowViewHolder createRowHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.add_entry_row_layout, parent, false);

        return new RowViewHolder(itemView);
    }

    public void bindRow(RowViewHolder holder, int position) {

        // Holders are recycled, so visibility and width are reset before each bind; otherwise a
        // checkbox row's layout would carry over into a text row.
        holder.checkBoxView.setVisibility(View.INVISIBLE);
        holder.columnValueView.setVisibility(View.VISIBLE);
        holder.columnValueView.setMinWidth(0);
        holder.columnValueView.setMaxWidth(Integer.MAX_VALUE);

        Column column = entries.get(position);

        switch (column.getDataType()) {
            case NAME:
                holder.columnValueView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case TEXT:
            case NOTES:
                holder.columnValueView.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case NUMERIC:
                holder.columnValueView.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case DATE:
                holder.columnValueView.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            case PHONE:
                holder.columnValueView.setInputType(
                        InputType.TYPE_CLASS_PHONE);
                break;
            case ADDRESS:
                holder.columnValueView.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                // ADDRESS sets a fixed width; the reset above undoes it, or a recycled holder keeps
                // that width in later rows.
                holder.columnValueView.setWidth(500);
                break;
            case POSTAL_CODE:
                holder.columnValueView.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                break;
            case EMAIL_ADDRESS:
                holder.columnValueView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case CHECKBOX:
                // Checkbox rows hide the EditText and show the checkbox, checked only when the
                // stored value equals "true", so a missing value shows as unchecked.
                holder.checkBoxView.setVisibility(View.VISIBLE);
                holder.columnValueView.setVisibility(View.INVISIBLE);

                if (column.getValue() != null) {
                    holder.checkBoxView.setChecked(column.getValue().equals("true"));
                } else {
                    holder.checkBoxView.setChecked(false);
                }

                holder.checkBoxView.setTag(position);
                break;
            default:
                holder.columnValueView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
        }

        // Set column name
        String baseColumnName = column.getName();
        // A mandatory column named "Email" shows as "Email*".
        String columnName = baseColumnName + (column.isMandatory() ? "*" : "");

        // Set column in view
        holder.columnNameView.setText(columnName);

        // Set value given in entry
        if (column.getValue() != null) {
            String value = column.getValue().toString();

            // Set value in view
            holder.columnValueView.setText(value);
        } else {
            // Without a stored value the data type's label is shown as a hint.
            holder.columnValueView.setHint(column.getDataType().getLabel());
        }

        // Set an identifier as a tag
        holder.columnValueView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class RowViewHolder extends RecyclerView.ViewHolder {

        public TextView columnNameView;
        public EditText columnValueView;
        public CheckBox checkBoxView;

        public RowViewHolder(View itemView) {
            super(itemView);

            columnNameView = (TextView) itemView.findViewById(R.id.columnName);
            columnValueView = (EditText) itemView.findViewById(R.id.columnValue);
            checkBoxView = (CheckBox) itemView.findViewById(R.id.checkBox);
            // The checkbox starts hidden and is shown only when bindRow meets a CHECKBOX column.
            checkBoxView.setVisibility(View.INVISIBLE);
        }
    }
}
