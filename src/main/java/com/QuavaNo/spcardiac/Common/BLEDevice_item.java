package com.QuavaNo.spcardiac.Common;

/**
 * Immutable row for one Bluetooth device: name, hardware address and bond state, all fixed at
 * construction.
 */
public class BLEDevice_item {
    private final String name;
    private final String address;
    private final int bondState;

    public BLEDevice_item(String name, String address, int bondState) {
        this.name = name;
        this.address = address;
        this.bondState = bondState;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
