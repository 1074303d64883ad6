/*
 * Wires the five widgets of one column row into an EditListColumnsAdapter.ViewHolder, and clears
 * them again. The constructor looks up each view by id inside the row view and stores it in the
 * matching holder field. unbind first drops the holder reference and then nulls every field, so a
 * second unbind call throws.
 */
package ca.lannorel.mailinglist.importList;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class EditListColumnsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private EditListColumnsAdapter.ViewHolder target;

    /**
     * Each lookup is required: ButterKnife's Utils raises an error naming the field when the id is
     * not in the row layout or the view has another type.
     */
    public EditListColumnsAdapter$ViewHolder_ViewBinding(EditListColumnsAdapter.ViewHolder target, View source) {
        this.target = target;

        target.columnName = Utils.findRequiredViewAsType(source, R.id.columnNameEditText, "field 'columnName'", EditText.class);
        target.columnType = Utils.findRequiredViewAsType(source, R.id.dataTypeSpinner, "field 'columnType'", Spinner.class);
        target.deleteButton = Utils.findRequiredViewAsType(source, R.id.column_delete, "field 'deleteButton'", ImageButton.class);
        target.columnNumber = Utils.findRequiredViewAsType(source, R.id.columnNumber, "field 'columnNumber'", TextView.class);
        target.optional = Utils.findRequiredViewAsType(source, R.id.optionalCheckbox, "field 'optional'", CheckBox.class);
    }

    @Override
    public void unbind() {
        EditListColumnsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.columnName = null;
        target.columnType = null;
        target.deleteButton = null;
        target.columnNumber = null;
        target.optional = null;
    }
}
