package com.QuavaNo.spcardiac.Utils;

/**
 * Plain holder; the language stays 0 until set.
 */
public class MyAppLan {
    private int currentLan;

    public void setCurretnLan(int lan) {
        currentLan = lan;
    }

    public int getCurrentLan() {
        return currentLan;
    }
}
