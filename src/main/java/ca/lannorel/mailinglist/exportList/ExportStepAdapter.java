/*
 * Supplies the stepper with its two steps in order: selecting a list, then choosing file options.
 * Position 0 creates SelectListFragment and position 1 creates ListOptionsFragment, and
 * getViewModel gives each position its title from stepTitles.
 */
package ca.lannorel.mailinglist.exportList;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class ExportStepAdapter extends AbstractFragmentStepAdapter {
    /**
     * Titles indexed by step position; their order must match createStep and their length must
     * match getCount.
     */
    private final static String[] stepTitles = new String[]{
            "Select a list to export",
            "Choose Options"
    };

    public ExportStepAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    // Creates the fragment for the step at the given position
    @Override
    public Step createStep(int position) {
        switch(position) {
            case 0:
                return SelectListFragment.newInstance();
            case 1:
                return ListOptionsFragment.newInstance();
            default:
                // Any position other than 0 or 1 is rejected; because getCount returns 2, the
                // stepper asks only for those two.
                throw new IllegalArgumentException("Unsupported export list fragment position: " + position);
        }
    }

    // Builds the view model holding the step title
    @Override
    public StepViewModel getViewModel(int position) {
        // An out-of-range position here raises ArrayIndexOutOfBoundsException instead of the
        // message used in createStep.
        return new StepViewModel.Builder(mContext)
                .setTitle(stepTitles[position])
                .create();
    }

    // Number of steps
    @Override
    public int getCount() {
        // Must agree with the length of stepTitles and with the cases in createStep.
        return 2;
    }
}
