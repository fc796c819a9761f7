package com.fenlerix.dikdik.entity;

/**
 * A dedicated number of the account, usable as a sender.
 */
public class DedicatedNumber {
    private String msisdn;

    public String getMsisdn() {
        return msisdn;
    }
}
