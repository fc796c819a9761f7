package com.fenlerix.dikdik.entity;

/**
 * Filter and page of GET /sms/ and /sms-incoming/; RestClient turns the non-null fields into the
 * query in this order. The offset counts from 1.
 */
public class SMSMessageTrafficRequest {
    private int offset;
    private int limit;
    private String startDate;
    private String endDate;
    private String status;
    private String search;
    private String origin;

    public SMSMessageTrafficRequest(int offset, int limit, String startDate, String endDate, String status, String search, String origin) {
        this.offset = offset;
        this.limit = limit;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        this.search = search;
        this.origin = origin;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
