package com.fenlerix.dikdik.entity;

/**
 * Body of POST /sms/. A null origin sends from the shared numbers. The app passes null for
 * scheduled and tag, which Gson then leaves out.
 */
public class SMSMessage {
    private String origin;
    private String scheduled;
    private String[] destinations;
    private String message;
    private String tag;

    public SMSMessage(String origin, String scheduled, String[] destinations, String message, String tag) {
        this.origin = origin;
        this.scheduled = scheduled;
        this.destinations = destinations;
        this.message = message;
        this.tag = tag;
    }
}
