/*
 * One menu entry that Gson fills and the setters can overwrite afterwards, so a caller may edit
 * code, label, target path or clickability in place.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One main-menu entry of the system configuration.
 */
public class Menu {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("displayText")
    @Expose
    private String displayText;

    @SerializedName("targetPath")
    @Expose
    private String targetPath;

    /**
     * Boxed, so it is null when the JSON lacks isClickable; unboxing that null into a boolean
     * throws a NullPointerException, while setIsClickable always stores a non-null value.
     */
    @SerializedName("isClickable")
    @Expose
    private Boolean isClickable;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public Boolean getIsClickable() {
        return isClickable;
    }

    public Menu() {
    }

    public void setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }
}
