// Stand-in for material-stepper's com.stepstone.stepper.adapter.AbstractFragmentStepAdapter (the library is not served here).
package com.stepstone.stepper.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Supplies the step fragments of a StepperLayout. Each position's fragment is made once and kept
 * in the FragmentManager under a tag of its own.
 */
public abstract class AbstractFragmentStepAdapter {

    private final FragmentManager mFragmentManager;

    protected final Context mContext;

    /**
     * Unlike the library's adapter, this one does not extend FragmentPagerAdapter.
     */
    public AbstractFragmentStepAdapter(FragmentManager fm, Context context) {
        mFragmentManager = fm;
        mContext = context;
    }

    public abstract Step createStep(int position);

    public abstract int getCount();

    public StepViewModel getViewModel(int position) {
        return new StepViewModel.Builder(mContext).create();
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /**
     * @return the step fragment already added for the position, or null
     */
    public Fragment findStep(int position) {
        return mFragmentManager.findFragmentByTag(getTag(position));
    }

    public String getTag(int position) {
        return "stepper:" + position;
    }
}
