package com.fenlerix.dikdik.entity;

/**
 * One member of a contact group.
 */
public class SMSGroupContactDetail {
    private String msisdn;

    public String getMsisdn() {
        return msisdn;
    }
}
