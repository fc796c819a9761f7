package com.fenlerix.dikdik.entity;

/**
 * Answer of GET /user/credit-balance.
 */
public class SMSBalanceResponse {
    private String balance;

    public String getBalance() {
        return balance;
    }
}
