/*
 * Binds the step's radio group field to the inflated view and clears it on unbind.
 */
package ca.lannorel.mailinglist.exportList;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class SelectListFragment_ViewBinding implements Unbinder {
  private SelectListFragment target;

  public SelectListFragment_ViewBinding(SelectListFragment target, View source) {
    this.target = target;

    // Fails at bind time if the layout has no radioGroup view or that view is not a RadioGroup.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    SelectListFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
  }
}
