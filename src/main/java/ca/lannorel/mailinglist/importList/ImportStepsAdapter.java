package ca.lannorel.mailinglist.importList;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Two fixed steps: position 0 selects the file and its columns, position 1 names the list and
 * imports it.
 */
public class ImportStepsAdapter extends AbstractFragmentStepAdapter {
    /**
     * Indexed by step position, so it must hold getCount() titles.
     */
    private final static String[] stepTitles = new String[]{
            "Select a file to import",
            "Name the list"
    };

    public ImportStepsAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    // Creates the fragment for the step at the given position
    @Override
    public Step createStep(int position) {
        // Only 0 and 1 are built. getCount must stay in step with these cases, or the stepper asks
        // for a position that throws.
        switch(position) {
            case 0:
                return SelectFileFragment.newInstance();
            case 1:
                return ProcessFileFragment.newInstance();
            default:
                throw new IllegalArgumentException("Unsupported import list fragment position: " + position);
        }
    }

    // Builds the view model holding the step title
    @Override
    public StepViewModel getViewModel(int position) {
        // The position must be 0 or 1, or the title lookup throws ArrayIndexOutOfBoundsException.
        return new StepViewModel.Builder(mContext)
                .setTitle(stepTitles[position])
                .create();
    }

    // Number of steps
    @Override
    public int getCount() {
        return 2;
    }
}
