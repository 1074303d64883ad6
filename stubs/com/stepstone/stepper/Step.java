// Stand-in for material-stepper's com.stepstone.stepper.Step (the library is not served here).
package com.stepstone.stepper;

/**
 * A step fragment shown by StepperLayout.
 */
public interface Step {

    /**
     * @return null when the user may go on, else the error to report
     */
    VerificationError verifyStep();

    /**
     * Called when this step becomes the current one, after its view exists.
     */
    void onSelected();

    void onError(VerificationError error);
}
