package com.fenlerix.dikdik.entity;

/**
 * Status code and body text of one answer of the messaging API.
 */
public class HttpResponse {
    private int statusCode;
    private String message;

    public HttpResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
