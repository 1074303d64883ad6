/*
 * Links a field row's checkbox and name label to the holder's fields by view id, and releases them
 * through ButterKnife's Unbinder. The constructor fails if either view is missing or has the wrong
 * type. unbind nulls both fields and may be called only once.
 */
package ca.lannorel.mailinglist.importContacts;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class SelectContactFieldsAdapter$VHItem_ViewBinding implements Unbinder {
  private SelectContactFieldsAdapter.VHItem target;

  public SelectContactFieldsAdapter$VHItem_ViewBinding(SelectContactFieldsAdapter.VHItem target,
      View source) {
    this.target = target;

    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.fieldSelected, "field 'mCheckBox'", CheckBox.class);
    target.mFieldName = Utils.findRequiredViewAsType(source, R.id.fieldName, "field 'mFieldName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectContactFieldsAdapter.VHItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw at the check above instead of nulling
    // the fields again.
    this.target = null;

    target.mCheckBox = null;
    target.mFieldName = null;
  }
}
