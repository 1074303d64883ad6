/*
 * Binds CustomizeListFragment's recycler view, spinner and name field, and sends taps on the add
 * button to onCreateClicked; unbind clears the fields and removes the listener.
 */
package ca.lannorel.mailinglist.createList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class CustomizeListFragment_ViewBinding implements Unbinder {
    private CustomizeListFragment target;

    private View target1;

    public CustomizeListFragment_ViewBinding(final CustomizeListFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type; the quoted text
        // names the field in that error.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.create_list_step_two_spinner, "field 'mSpinner'", Spinner.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.create_list_step_two_et, "field 'mEditText'", EditText.class);

        View view;
        // The add button is not stored on the fragment; target1 keeps it only so unbind can remove
        // its listener.
        view = Utils.findRequiredView(source, R.id.create_list_add_button, "method 'onCreateClicked'");
        target1 = view;
        // Debouncing ignores repeated taps in quick succession, so one tap adds one column.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCreateClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CustomizeListFragment target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSpinner = null;
        target.mEditText = null;

        // Removing the listener drops the anonymous listener's reference to the fragment.
        target1.setOnClickListener(null);
        target1 = null;
    }
}
