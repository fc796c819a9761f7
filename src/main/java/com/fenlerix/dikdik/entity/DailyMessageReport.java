/*
 * Holds one day's message counts, keyed by a date-time string that is set at construction; the
 * three counts start at 0 and are filled in through their setters.
 */
package com.fenlerix.dikdik.entity;

public class DailyMessageReport {

    String dateTime;
    /**
     * The fields have package access, so code in this package can read or write them without the
     * accessors.
     */
    int deliveredMsg;
    int failedMsg;
    int incomingMsg;

    public DailyMessageReport(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getDeliveredMsg() {
        return deliveredMsg;
    }

    public void setDeliveredMsg(int deliveredMsg) {
        this.deliveredMsg = deliveredMsg;
    }

    public int getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(int failedMsg) {
        this.failedMsg = failedMsg;
    }

    public int getIncomingMsg() {
        return incomingMsg;
    }

    public void setIncomingMsg(int incomingMsg) {
        this.incomingMsg = incomingMsg;
    }
}
