// Stand-in for material-stepper's com.stepstone.stepper.VerificationError (the library is not served here).
package com.stepstone.stepper;

/**
 * Why a step refused to let the user go on.
 */
public class VerificationError {

    private final String mErrorMessage;

    public VerificationError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
