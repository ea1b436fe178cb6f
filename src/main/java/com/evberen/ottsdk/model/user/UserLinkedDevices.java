package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device linked to the user's account. No member is read yet.
 */
public class UserLinkedDevices {
}
