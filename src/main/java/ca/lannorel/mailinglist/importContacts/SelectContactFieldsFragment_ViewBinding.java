/*
 * Links the fragment's RecyclerView by view id and releases it through ButterKnife's Unbinder.
 * Binding fails if the view is missing or of another type, and unbind may be called only once.
 */
package ca.lannorel.mailinglist.importContacts;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class SelectContactFieldsFragment_ViewBinding implements Unbinder {
  private SelectContactFieldsFragment target;

  public SelectContactFieldsFragment_ViewBinding(SelectContactFieldsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectContactFieldsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw at the null check above.
    this.target = null;

    target.mRecyclerView = null;
  }
}
