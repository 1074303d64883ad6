/*
 * Fills AddEntryActivity's logo ImageView field from the view tree, and findRequiredViewAsType
 * fails when that view is missing or of another type; unbind nulls the field again, and a second
 * unbind throws IllegalStateException.
 */
package ca.lannorel.mailinglist.addEntry;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class AddEntryActivity_ViewBinding implements Unbinder {
  private AddEntryActivity target;

  public AddEntryActivity_ViewBinding(AddEntryActivity target, View source) {
    this.target = target;

    target.mCustomLogoImageView = Utils.findRequiredViewAsType(source, R.id.customLogoImageView, "field 'mCustomLogoImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    AddEntryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustomLogoImageView = null;
  }
}
