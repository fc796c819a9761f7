package com.fenlerix.dikdik.entity;

/**
 * One message of a report page. dateTime reads "yyyy-MM-dd HH:mm:ss Z"; status is set on outgoing
 * messages only; clicked is the row's expanded state.
 */
public class SMSMessageTrafficSingleInfo {
    private String dateTime;
    private String destination;
    private String message;
    private String status;
    private boolean clicked;

    public String getDateTime() {
        return dateTime;
    }

    public String getDestination() {
        return destination;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public boolean getClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
