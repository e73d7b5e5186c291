package com.norlavex.client.push;

/**
 * The device facts the push client factory chooses by.
 */
public class DeviceInfo {

    private String brand;

    public DeviceInfo(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }
}
