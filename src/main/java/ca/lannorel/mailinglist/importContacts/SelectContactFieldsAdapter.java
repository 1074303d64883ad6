/*
 * Shows contact fields as a header row followed by one checkbox row per field, and reports each
 * checkbox change to a FieldSelectionListener. Position 0 is always the header and field rows are
 * shifted by one. getItemCount, getItemViewType and getFieldAt all rely on that offset. The
 * adapter also keeps its own set of unchecked fields, so recycled rows show the right state; every
 * field starts checked.
 */
package ca.lannorel.mailinglist.importContacts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;

import com.github.tamir7.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

public class SelectContactFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Contact.Field> fields;
    private FieldSelectionListener listener;
    /**
     * Fields the user has unchecked; a field absent here shows as checked. Each field appears at
     * most once, because the listener removes before it adds.
     */
    private List<Contact.Field> uncheckedFields = new ArrayList<>();

    public SelectContactFieldsAdapter(List<Contact.Field> selectableFields, FieldSelectionListener fieldListener) {
        // A null list is replaced by an empty one, so fields is never null and the list then shows
        // only the header.
        if (selectableFields == null)
            fields = new ArrayList<>();
        else
            fields = selectableFields;
        listener = fieldListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is a field row, view type 0 is the header
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_import_contacts_step1_row, parent, false);
            return new VHItem(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_import_contacts_step1_header, parent, false);
            return new VHHeader(v);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            final Contact.Field field = getFieldAt(position);
            VHItem vhItem = (VHItem)holder;
            vhItem.bind(field);
            // The listener must be replaced before setChecked below. setChecked fires the listener
            // when the state changes, and the previous listener would record that state against
            // the field this row showed before.
            vhItem.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // getAdapterPosition gives the row's position at click time rather than the
                    // one captured when the row was bound.
                    listener.onFieldSelectionChanged(holder.getAdapterPosition(), field, compoundButton.isChecked());
                    uncheckedFields.remove(field);
                    if (!compoundButton.isChecked())
                        uncheckedFields.add(field);
                }
            });
            // A recycled row shows this field's own state, not that of the field it showed before.
            vhItem.mCheckBox.setChecked(!uncheckedFields.contains(field));
        } else if (holder instanceof VHHeader) {
        }
    }


    @Override
    public int getItemCount() {
        // One extra row for the header: five fields give six items, positions 0 to 5.
        return fields == null ? 0 : fields.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position))
            return 0;
        return 1;
    }

    private Contact.Field getFieldAt(int position) {
        // Undoes the header offset: with the fragment's five fields, position 3 maps to index 2,
        // PhoneNumber.
        return fields.get(position - 1);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    public interface FieldSelectionListener {
        void onFieldSelectionChanged(int position, Contact.Field field, boolean isSelected);
    }

    class VHHeader extends RecyclerView.ViewHolder {

        @BindView(R.id.fieldName)
        TextView mFieldNameTextView;

        @BindView(R.id.fieldSelect)
        TextView mSelectTextView;

        public VHHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class VHItem extends RecyclerView.ViewHolder {
        @BindView(R.id.fieldSelected)
        CheckBox mCheckBox;

        @BindView(R.id.fieldName)
        TextView mFieldName;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Rows start checked; no listener is attached yet, so nothing is reported.
            mCheckBox.setChecked(true);
        }

        public void bind(Contact.Field field) {
            mFieldName.setText(field.name());
        }
    }
}
