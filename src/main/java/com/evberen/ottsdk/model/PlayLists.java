package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Media catalog answer that no caller reads yet.
 */
public class PlayLists {
}
