// Stand-in for Google Play services' Status: success, or the error that stopped the call.
package com.google.android.gms.common.api;

public final class Status {
    private final String error;

    /** {@code error} is null on success. */
    public Status(String error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    @Override
    public String toString() {
        return "Status{" + (error == null ? "SUCCESS" : error) + "}";
    }
}
