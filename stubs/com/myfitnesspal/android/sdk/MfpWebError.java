// Stand-in for the MyFitnessPal SDK's MfpWebError: an authorisation that failed on the network.
package com.myfitnesspal.android.sdk;

public class MfpWebError extends Exception {
    public MfpWebError(String message) {
        super(message);
    }
}
