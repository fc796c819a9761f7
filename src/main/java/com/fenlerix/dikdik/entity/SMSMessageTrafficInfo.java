package com.fenlerix.dikdik.entity;

import java.util.ArrayList;

/**
 * One page of messages: total counts every match, messages holds this page.
 */
public class SMSMessageTrafficInfo {
    private int total;
    private ArrayList<SMSMessageTrafficSingleInfo> messages;

    public int getTotal() {
        return total;
    }

    public ArrayList<SMSMessageTrafficSingleInfo> getMessages() {
        return messages;
    }
}
