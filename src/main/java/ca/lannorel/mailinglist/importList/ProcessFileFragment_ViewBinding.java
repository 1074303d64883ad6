package ca.lannorel.mailinglist.importList;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.a.b_2;

import ca.lannorel.mailinglist.R;

/**
 * Binds the list name field by id.
 */
public class ProcessFileFragment_ViewBinding implements Unbinder {
    private ProcessFileFragment target;

    public ProcessFileFragment_ViewBinding(ProcessFileFragment target, View source) {
        this.target = target;

        target.mListNameEditText = b_2.a(source, R.id.listNameEditText, "field 'mListNameEditText'", EditText.class);
    }
}
