package ca.lannorel.mailinglist.importContacts;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import ca.lannorel.mailinglist.R;

import com.stepstone.stepper.StepperLayout;

public class ImportContactsActivity_ViewBinding implements Unbinder {
  private ImportContactsActivity target;

  public ImportContactsActivity_ViewBinding(ImportContactsActivity target, View source) {
    this.target = target;

    target.mStepperLayout = b_2.a(source, R.id.stepperLayout, "field 'mStepperLayout'", StepperLayout.class);
  }

}
