package com.dratatix.tvapp.model;

/**
 * A payment gateway of a package as the gateway list shows it, with its radio state (the PackageCustom pattern).
 */
public class PaymentGateWayCustom {

    private String code;
    private String description;
    private String iconUrl;
    private String name;
    private Boolean radioChecked;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getRadioChecked() {
        return radioChecked;
    }

    public void setRadioChecked(Boolean radioChecked) {
        this.radioChecked = radioChecked;
    }
}
