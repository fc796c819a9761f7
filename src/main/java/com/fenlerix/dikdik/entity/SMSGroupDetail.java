package com.fenlerix.dikdik.entity;

/**
 * One of the account's contact groups; selected is kept by the group list.
 */
public class SMSGroupDetail {
    private int id;
    private String name;
    private int contactCount;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getContactCount() {
        return contactCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
