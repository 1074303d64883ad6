// Stand-in for material-stepper's com.stepstone.stepper.viewmodel.StepViewModel (the library is not served here).
package com.stepstone.stepper.viewmodel;

import android.content.Context;

/**
 * How a step is shown in the stepper's header: its title.
 */
public class StepViewModel {

    private final CharSequence mTitle;

    private StepViewModel(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public static class Builder {

        private CharSequence mTitle;

        /**
         * The context is ignored, unlike the library's builder.
         */
        public Builder(Context context) {
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(mTitle);
        }
    }
}
