/*
 * Mutable row model for the contact list, filled through setters: each instance is one number of a
 * device contact, sortLetter is the letter its row is filed under, and selected records whether
 * the row is chosen.
 */
package com.fenlerix.dikdik.entity;

/**
 * One number of a device contact, as a row of the contact list.
 */
public class PhoneContactDetail {
    private String name;
    private String number;
    private String type;
    private String sortLetter;
    /**
     * A primitive that starts as false, so a newly built row is unselected until setSelected is
     * called.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
