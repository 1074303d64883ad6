/*
 * Wires SelectFileFragment's views for as long as the binding lives. The constructor looks up
 * three required views by id, stores them in the fragment's fields and attaches a click listener
 * to the choose-file button. unbind clears those fields and the listener, and it can run only once
 * per binding.
 */
package ca.lannorel.mailinglist.importList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

/**
 * Binds the column list, its header and the file name, and routes taps on the choose-file button
 * to startFileChooserDialog through a debouncing listener.
 */
public class SelectFileFragment_ViewBinding implements Unbinder {
    private SelectFileFragment target;

    private View buttonChooseFileView;

    public SelectFileFragment_ViewBinding(final SelectFileFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws an exception naming the field when the id is missing from
        // the layout or the view has another type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.columnHeaderLinearLayout = Utils.findRequiredViewAsType(source, R.id.columnHeaderLinearLayout, "field 'columnHeaderLinearLayout'", LinearLayout.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.fileTextView, "field 'mTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.buttonChooseFile, "method 'startFileChooserDialog'");
        buttonChooseFileView = view;
        // The debouncing listener drops clicks that arrive while one is still being handled, so a
        // fast double tap opens the file chooser once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startFileChooserDialog();
            }
        });
    }

    @Override
    public void unbind() {
        SelectFileFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.columnHeaderLinearLayout = null;
        target.mTextView = null;

        // The button is kept only here because the fragment has no field for it. Removing its
        // listener stops the button holding on to the fragment.
        buttonChooseFileView.setOnClickListener(null);
        buttonChooseFileView = null;
    }
}
