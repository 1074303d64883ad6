/*
 * Links the fragment's contacts table by view id and releases it through ButterKnife's Unbinder.
 * The constructor fails if the layout lacks that TableView; unbind clears the field and works only
 * once.
 */
package ca.lannorel.mailinglist.importContacts;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

import com.evrencoskun.tableview.TableView;

public class SelectContactsFragment_ViewBinding implements Unbinder {
  private SelectContactsFragment target;

  public SelectContactsFragment_ViewBinding(SelectContactsFragment target, View source) {
    this.target = target;

    target.mTableView = Utils.findRequiredViewAsType(source, R.id.contacts_table, "field 'mTableView'", TableView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectContactsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw at the check above.
    this.target = null;

    target.mTableView = null;
  }
}
