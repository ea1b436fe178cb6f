package com.evberen.ottsdk.enums;

/**
 * The kind of device the app runs on. getValue() is sent as device_id, and
 * PreferenceManager.getYuppDeviceId() parses it, so every value is a decimal number.
 */
public enum Device {
    MOBILE("1"),
    SCOPE("2"),
    FIRETV("3");

    private final String value;

    Device(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
