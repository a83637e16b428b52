// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorMessage;
    }
}
