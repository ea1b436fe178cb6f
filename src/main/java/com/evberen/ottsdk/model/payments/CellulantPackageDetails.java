package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payment answer that no caller reads yet.
 */
public class CellulantPackageDetails {
}
