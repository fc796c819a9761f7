/*
 * Holds a list of DedicatedNumber entries, null until set; the setter stores and the getter
 * returns the same list reference.
 */
package com.fenlerix.dikdik.entity;

import java.util.ArrayList;

public class SMSVirtualNumbersResponse {
    private ArrayList<DedicatedNumber> dedicatedNumbers;

    public ArrayList<DedicatedNumber> getDedicatedNumbers() {
        return dedicatedNumbers;
    }

    public void setDedicatedNumbers(ArrayList<DedicatedNumber> dedicatedNumbers) {
        this.dedicatedNumbers = dedicatedNumbers;
    }
}
