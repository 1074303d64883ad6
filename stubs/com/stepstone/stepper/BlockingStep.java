// Stand-in for material-stepper's com.stepstone.stepper.BlockingStep (the library is not served here).
package com.stepstone.stepper;

/**
 * A step that decides itself when the stepper moves on: only its callback moves it.
 */
public interface BlockingStep extends Step {

    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
