// Stand-in for the User Messaging Platform (no registry here serves it): a consent error, a code
// and a message; the stand-in gives one only when there is no active network (code 2).
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
