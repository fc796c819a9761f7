/*
 * Wraps one untyped list of numbers behind a getter and setter; the list stays null until set.
 */
package com.fenlerix.dikdik.entity;

import java.util.ArrayList;

public class SMSVerifiedNumbersResponse {
    private ArrayList numbers;

    public ArrayList getNumbers() {
        return numbers;
    }

    public void setNumbers(ArrayList numbers) {
        this.numbers = numbers;
    }
}
