package com.dratatix.tvapp.util;

import com.evberen.ottsdk.enums.Device;

/**
 * The device this build runs on, from the build flavour (viewlistfiretv: Fire TV).
 */
public class ClientConfiguration {

    public static final Device DEVICE_ID = Device.FIRETV;
}
