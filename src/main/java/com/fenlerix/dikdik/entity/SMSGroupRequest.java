package com.fenlerix.dikdik.entity;

/**
 * Paging of the group requests; RestClient turns its fields into the query, limit first.
 */
public class SMSGroupRequest {
    private int limit;
    private int offset;

    public SMSGroupRequest(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
