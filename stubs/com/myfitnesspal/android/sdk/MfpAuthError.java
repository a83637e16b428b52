// Stand-in for the MyFitnessPal SDK's MfpAuthError: a refused authorisation.
package com.myfitnesspal.android.sdk;

public class MfpAuthError extends Exception {
    public MfpAuthError(String message) {
        super(message);
    }
}
