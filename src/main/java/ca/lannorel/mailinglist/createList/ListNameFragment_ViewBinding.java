/*
 * Binds ListNameFragment's four views to their fields, connects the logo button to
 * onClickCustomLogo, and undoes all of it on unbind.
 */
package ca.lannorel.mailinglist.createList;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ca.lannorel.mailinglist.R;

public class ListNameFragment_ViewBinding implements Unbinder {
    private ListNameFragment target;

    private View target1;

    public ListNameFragment_ViewBinding(ListNameFragment target, View source) {
        this.target = target;

        target.mListName = Utils.findRequiredViewAsType(source, R.id.list_name_text, "field 'mListName'", EditText.class);
        target.mCustomLogoDisabledTextView = Utils.findRequiredViewAsType(source, R.id.customLogoDisabledText, "field 'mCustomLogoDisabledTextView'", TextView.class);

        View view;
        // One lookup serves both the field and the click handler, so the description names both
        // for the error thrown if the view is missing.
        view = Utils.findRequiredView(source, R.id.customLogoButton, "field 'mCustomLogoButton' and method 'onClickCustomLogo'");
        // castView checks that the view is a Button and throws with the field description if it is
        // not.
        target.mCustomLogoButton = Utils.castView(view, R.id.customLogoButton, "field 'mCustomLogoButton'", Button.class);
        // Kept so unbind can remove the click listener.
        target1 = view;
        // Debouncing ignores repeated taps in quick succession, so a double tap opens the crop
        // screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickCustomLogo();
            }
        });

        target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.customLogoImageView, "field 'mLogoImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        ListNameFragment target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListName = null;
        target.mCustomLogoDisabledTextView = null;
        target.mCustomLogoButton = null;
        target.mLogoImageView = null;

        // Removing the listener drops the anonymous listener's reference to the fragment.
        target1.setOnClickListener(null);
        target1 = null;
    }
}
