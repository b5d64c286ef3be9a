/*
 * Read-only holder of one sign-in answer, grouping its err status, the rider's details and the
 * one-time code.
 */
package com.ralbedor.hirecab.Module;

/**
 * Answer of sign_up, login, validate_otp and of the calls that only report err. otp is shown
 * as it is, so it is kept as text.
 */
public class LoginResponse {
    ErrorObject err;
    UserDetails user;
    String otp;

    public ErrorObject getErr() {
        return err;
    }

    public UserDetails getUser() {
        return user;
    }

    public String getOtp() {
        return otp;
    }
}
