/*
 * Links a header row's two text views to the holder's fields by view id, and releases them through
 * ButterKnife's Unbinder. The constructor fails if either view is missing from the layout. unbind
 * nulls the fields and works only once.
 */
package ca.lannorel.mailinglist.importContacts;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class SelectContactFieldsAdapter$VHHeader_ViewBinding implements Unbinder {
  private SelectContactFieldsAdapter.VHHeader target;

  public SelectContactFieldsAdapter$VHHeader_ViewBinding(SelectContactFieldsAdapter.VHHeader target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not a TextView, so a
    // layout mismatch shows up when the row is created.
    target.mSelectTextView = Utils.findRequiredViewAsType(source, R.id.fieldSelect, "field 'mSelectTextView'", TextView.class);
    target.mFieldNameTextView = Utils.findRequiredViewAsType(source, R.id.fieldName, "field 'mFieldNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectContactFieldsAdapter.VHHeader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes any later unbind fail at the check above.
    this.target = null;

    target.mSelectTextView = null;
    target.mFieldNameTextView = null;
  }
}
