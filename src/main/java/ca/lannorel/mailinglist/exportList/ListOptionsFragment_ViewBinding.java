/*
 * Binds the options step's name field, path label and folder button to the inflated view, and
 * detaches them on unbind. A click on the button is forwarded to startFilePathChooserDialog
 * through a debouncing listener.
 */
package ca.lannorel.mailinglist.exportList;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class ListOptionsFragment_ViewBinding implements Unbinder {
  private ListOptionsFragment target;

  private View fileLocationButton;

  public ListOptionsFragment_ViewBinding(final ListOptionsFragment target, View source) {
    this.target = target;

    View view;
    target.mFileNameEditText = Utils.findRequiredViewAsType(source, R.id.listNameEditText, "field 'mFileNameEditText'", EditText.class);
    target.mFilePathTextView = Utils.findRequiredViewAsType(source, R.id.fileLocationTextView, "field 'mFilePathTextView'", TextView.class);
    // The button is looked up only to attach the click handler; the description string names the
    // target method in the failure message.
    view = Utils.findRequiredView(source, R.id.fileLocationButton, "method 'startFilePathChooserDialog'");
    // Kept so that unbind can remove the listener.
    fileLocationButton = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap opens
    // a single chooser.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startFilePathChooserDialog();
      }
    });
  }

  @Override
  public void unbind() {
    ListOptionsFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFileNameEditText = null;
    target.mFilePathTextView = null;

    // Removing the listener drops the reference to the fragment held by the anonymous click
    // handler.
    fileLocationButton.setOnClickListener(null);
    fileLocationButton = null;
  }
}
