/*
 * Gson fills this from the group list; groups is null when the answer lacks that key.
 */
package com.fenlerix.dikdik.entity;

import java.util.ArrayList;

/**
 * Answer of GET /group/.
 */
public class SMSGroupResponse {
    private ArrayList<SMSGroupDetail> groups;

    public ArrayList<SMSGroupDetail> getGroups() {
        return groups;
    }
}
