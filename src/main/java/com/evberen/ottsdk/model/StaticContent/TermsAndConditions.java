package com.evberen.ottsdk.model.StaticContent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Terms and conditions of the static content. No member is read yet.
 */
public class TermsAndConditions {
}
