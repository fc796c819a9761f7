/*
 * Gson fills this from the member list of one group; contacts stays null if the answer has no such
 * key.
 */
package com.fenlerix.dikdik.entity;

import java.util.ArrayList;

/**
 * Answer of GET /group/{id}/contacts/.
 */
public class SMSGroupContactResponse {
    private ArrayList<SMSGroupContactDetail> contacts;

    public ArrayList<SMSGroupContactDetail> getContacts() {
        return contacts;
    }
}
