/*
 * Holds the email and password sent at login; it has no getters, so only field-based serialization
 * reads them.
 */
package com.fenlerix.dikdik.entity;

/**
 * Body of POST /login/.
 */
public class SMSLoginRequest {
    private String email;
    private String password;

    public SMSLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
