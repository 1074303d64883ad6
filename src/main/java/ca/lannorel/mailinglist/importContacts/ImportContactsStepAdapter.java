/*
 * Supplies the three steps of the contact import wizard to the stepper. Position 0 picks contact
 * fields, 1 previews and selects contacts, and 2 creates the list. createStep, getViewModel and
 * getCount must all agree on the same three positions.
 */
package ca.lannorel.mailinglist.importContacts;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class ImportContactsStepAdapter extends AbstractFragmentStepAdapter {

    /**
     * getViewModel indexes this array by step position, so its order and length must match
     * createStep and getCount.
     */
    private static final String[] titles = {
            "Select Contact fields",
            "Preview",
            "Create List"
    };

    public ImportContactsStepAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {
        switch(position) {
            case 0:
                return SelectContactFieldsFragment.newInstance();
            case 1:
                return SelectContactsFragment.newInstance();
            case 2:
                return CreateContactsListFragment.newInstance();
        }

        // Reached for any position outside 0 to 2.
        throw new IllegalArgumentException("Unsupported import contacts fragment position: " + position);
    }

    @Override
    public StepViewModel getViewModel(int position) {
        return new StepViewModel.Builder(mContext).setTitle(titles[position]).create();
    }

    @Override
    public int getCount() {
        return 3;
    }
}
