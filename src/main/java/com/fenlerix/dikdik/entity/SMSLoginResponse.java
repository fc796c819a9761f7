/*
 * Gson fills this from the login answer: key and secret authenticate the later REST calls, and the
 * remaining fields describe the account.
 */
package com.fenlerix.dikdik.entity;

/**
 * Answer of POST /login/: the REST credentials and the account's settings.
 */
public class SMSLoginResponse {
    private String key;
    private String secret;
    /**
     * A boxed Double, so a missing balance reads as null rather than 0, and callers must check it
     * before unboxing.
     */
    private Double balance;
    private String timezone;
    private String name;
    private String countryCode;
    private String currency;
    private String paymentType;
    /**
     * A primitive boolean, so an absent field reads as false.
     */
    private boolean urlWhiteListed;

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public Double getBalance() {
        return balance;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public boolean isUrlWhiteListed() {
        return urlWhiteListed;
    }
}
