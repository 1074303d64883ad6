/*
 * Binds the activity's StepperLayout field to the inflated view and clears the field again on
 * unbind.
 */
package ca.lannorel.mailinglist.exportList;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

import com.stepstone.stepper.StepperLayout;

public class ExportListActivity_ViewBinding implements Unbinder {
  private ExportListActivity target;

  public ExportListActivity_ViewBinding(ExportListActivity target, View source) {
    this.target = target;

    // Fails at bind time if the layout has no stepperLayout view or that view is not a
    // StepperLayout.
    target.mStepperLayout = Utils.findRequiredViewAsType(source, R.id.stepperLayout, "field 'mStepperLayout'", StepperLayout.class);
  }

  @Override
  public void unbind() {
    ExportListActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepperLayout = null;
  }
}
