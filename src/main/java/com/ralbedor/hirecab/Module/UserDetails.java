/*
 * Read-only holder of the rider's phone, names, email, image address and session token, all as
 * text, with getters only and no setters.
 */
package com.ralbedor.hirecab.Module;

/**
 * The rider as the server's user object gives it; token is the rider's live session token.
 */
public class UserDetails {
    String phone, fname, lname, email, image, token;

    public String getPhone() {
        return phone;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getToken() {
        return token;
    }
}
