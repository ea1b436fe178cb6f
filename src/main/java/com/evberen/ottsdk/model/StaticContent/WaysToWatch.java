package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ways to watch of the static content. No member is read yet.
 */
public class WaysToWatch {
}
