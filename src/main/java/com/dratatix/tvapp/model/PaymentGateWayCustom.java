package com.dratatix.tvapp.model;

/**
 * A payment gateway as the gateway screen lists it: the SDK PaymentGateWay's fields plus the radio
 * state of the card, in the pattern of PackageCustom.
 */
public class PaymentGateWayCustom {

    private String code;
    private String description;
    private String iconUrl;
    private String name;
    private Boolean isRadioChecked;

    public Boolean getRadioChecked() {
        return isRadioChecked;
    }

    public void setRadioChecked(Boolean radioChecked) {
        isRadioChecked = radioChecked;
    }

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
}
