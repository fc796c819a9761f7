package com.fenlerix.dikdik.entity;

/**
 * A recipient chip: a typed number (name equal to number), a device contact, or a group (no
 * number).
 */
public class ContactHashMapObject {
    private String name;
    private String number;
    private String type;

    public ContactHashMapObject(String name, String number, String type) {
        this.name = name;
        this.number = number;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
