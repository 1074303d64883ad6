package ca.lannorel.mailinglist.importContacts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import ca.lannorel.mailinglist.R;

public class CreateContactsListFragment_ViewBinding implements Unbinder {
  private CreateContactsListFragment target;

  public CreateContactsListFragment_ViewBinding(CreateContactsListFragment target, View source) {
    this.target = target;

    target.listNameText = b_2.a(source, R.id.listNameEditText, "field 'listNameText'", EditText.class);
    target.numEntriesTextView = b_2.a(source, R.id.numEntriesTextView, "field 'numEntriesTextView'", TextView.class);
  }

}
