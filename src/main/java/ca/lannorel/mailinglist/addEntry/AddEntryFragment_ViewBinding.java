/*
 * Fills AddEntryFragment's recycler view field from the inflated layout and routes submit-button
 * clicks to onSubmit through a DebouncingOnClickListener, which ignores further clicks until the
 * current one has been handled. unbind nulls the field, removes the click listener and drops the
 * button reference; calling it a second time throws IllegalStateException.
 */
package ca.lannorel.mailinglist.addEntry;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class AddEntryFragment_ViewBinding implements Unbinder {
  private AddEntryFragment target;

  private View submitButtonView;

  public AddEntryFragment_ViewBinding(final AddEntryFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.submitButton, "method 'onSubmit'");
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    AddEntryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
