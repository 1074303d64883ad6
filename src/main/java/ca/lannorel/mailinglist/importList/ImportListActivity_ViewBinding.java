/*
 * Connects ImportListActivity's stepper field to the StepperLayout with id stepperLayout in the
 * given view, and fails if that view is absent; unbind clears the field and throws if it was
 * already cleared.
 */
package ca.lannorel.mailinglist.importList;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

import com.stepstone.stepper.StepperLayout;

public class ImportListActivity_ViewBinding implements Unbinder {
    private ImportListActivity target;

    public ImportListActivity_ViewBinding(ImportListActivity target, View source) {
        this.target = target;

        target.mStepperLayout = Utils.findRequiredViewAsType(source, R.id.stepperLayout, "field 'mStepperLayout'", StepperLayout.class);
    }

    @Override
    public void unbind() {
        ImportListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStepperLayout = null;
    }
}
