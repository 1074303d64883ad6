/*
 * Wires CreateContactsListFragment's two view fields to views looked up by id in the given root
 * view, and clears them again on unbind. findRequiredViewAsType throws when an id is missing or
 * the view has another type, so a layout change shows up at binding time.
 */
package ca.lannorel.mailinglist.importContacts;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class CreateContactsListFragment_ViewBinding implements Unbinder {
  private CreateContactsListFragment target;

  public CreateContactsListFragment_ViewBinding(CreateContactsListFragment target, View source) {
    this.target = target;

    target.listNameText = Utils.findRequiredViewAsType(source, R.id.listNameEditText, "field 'listNameText'", EditText.class);
    target.numEntriesTextView = Utils.findRequiredViewAsType(source, R.id.numEntriesTextView, "field 'numEntriesTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateContactsListFragment target = this.target;
    // A second unbind throws; target is cleared first so any later call finds null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listNameText = null;
    target.numEntriesTextView = null;
  }
}
