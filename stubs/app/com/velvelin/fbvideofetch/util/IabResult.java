/*
 * Stand-in for the in-app billing helper's result (billing service, not rebuilt): a response
 * code and its message.
 */
package com.velvelin.fbvideofetch.util;

public class IabResult {
    final int mResponse;
    final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The message is stored as given, where the library's result appends the response code's
        // description.
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
