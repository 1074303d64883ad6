/*
 * Assigns the activity's stepper field from the view with id stepperLayout, throwing if that view
 * is absent or not a StepperLayout, and nulls the field on unbind. A second unbind throws because
 * the first one clears target.
 */
package ca.lannorel.mailinglist.importContacts;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

import com.stepstone.stepper.StepperLayout;

public class ImportContactsActivity_ViewBinding implements Unbinder {
  private ImportContactsActivity target;

  public ImportContactsActivity_ViewBinding(ImportContactsActivity target, View source) {
    this.target = target;

    target.mStepperLayout = Utils.findRequiredViewAsType(source, R.id.stepperLayout, "field 'mStepperLayout'", StepperLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImportContactsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepperLayout = null;
  }
}
