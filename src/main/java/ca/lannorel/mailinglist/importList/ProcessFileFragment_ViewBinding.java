/*
 * Connects ProcessFileFragment's list name field to the EditText with id listNameEditText in the
 * given view, and fails if that view is missing; unbind clears the field and throws if it was
 * already cleared.
 */
package ca.lannorel.mailinglist.importList;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class ProcessFileFragment_ViewBinding implements Unbinder {
    private ProcessFileFragment target;

    public ProcessFileFragment_ViewBinding(ProcessFileFragment target, View source) {
        this.target = target;

        target.mListNameEditText = Utils.findRequiredViewAsType(source, R.id.listNameEditText, "field 'mListNameEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        ProcessFileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListNameEditText = null;
    }
}
