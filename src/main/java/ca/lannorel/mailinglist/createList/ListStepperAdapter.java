/*
 * Supplies the two wizard steps to the StepperLayout: ListNameFragment at position 0 and
 * CustomizeListFragment at position 1. They come in this order because the second step reads the
 * MailingList the first one stores. Each step's title comes from the same index.
 */
package ca.lannorel.mailinglist.createList;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class ListStepperAdapter extends AbstractFragmentStepAdapter {

    /**
     * Its length sets getCount, so adding a step means adding a title and a createStep case
     * together.
     */
    private final static String[] titles = new String[] {
        "List Name",
        "Customize list columns"
    };

    public ListStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {
        switch (position) {
            case 0:
                final ListNameFragment listNameFragment = ListNameFragment.newInstance();
                return listNameFragment;
            case 1:
                return CustomizeListFragment.newInstance();
            default:
                // Reached only for positions other than 0 and 1.
                throw new IllegalArgumentException("Unsupported import list fragment position: "
                    + position);
        }
    }

    @Override
    public StepViewModel getViewModel(int position) {
        return new StepViewModel.Builder(mContext)
            .setTitle(titles[position])
            .create();
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
