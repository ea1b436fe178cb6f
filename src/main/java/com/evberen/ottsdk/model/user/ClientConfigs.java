package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Client part of the system configuration. No member is read yet.
 */
public class ClientConfigs {
}
