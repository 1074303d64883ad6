/*
 * Connects CreateListActivity's StepperLayout field to its view when ButterKnife.bind runs, and
 * clears it on unbind.
 */
package ca.lannorel.mailinglist.createList;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

import com.stepstone.stepper.StepperLayout;

public class CreateListActivity_ViewBinding implements Unbinder {
    private CreateListActivity target;

    public CreateListActivity_ViewBinding(CreateListActivity target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or the view is not a StepperLayout; the
        // quoted text names the field in that error.
        target.mStepperLayout = Utils.findRequiredViewAsType(source, R.id.stepperLayout, "field 'mStepperLayout'", StepperLayout.class);
    }

    @Override
    public void unbind() {
        CreateListActivity target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStepperLayout = null;
    }
}
