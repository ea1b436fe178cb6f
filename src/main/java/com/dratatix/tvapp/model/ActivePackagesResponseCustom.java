package com.dratatix.tvapp.model;

/**
 * An active package as the active packages screen lists it: the SDK ActivePackagesResponse's
 * fields plus the radio state of the row, in the pattern of PackageCustom.
 */
public class ActivePackagesResponseCustom {

    private String name;
    private Long purchaseDate;
    private Long expiryDate;
    private String gateway;
    private String packageType;
    private Integer id;
    private Boolean isUnSubscribed;
    private Boolean isRecurring;
    private Boolean isRadioChecked;

    public Boolean getRadioChecked() {
        return isRadioChecked;
    }

    public void setRadioChecked(Boolean radioChecked) {
        isRadioChecked = radioChecked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    /**
     * The server gives the id as an Integer; it is handed out as the Long that
     * PaymentManager.cancelSubscription takes. Null stays null.
     */
    public Long getId() {
        return id == null ? null : id.longValue();
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsUnSubscribed() {
        return isUnSubscribed;
    }

    public void setIsUnSubscribed(Boolean isUnSubscribed) {
        this.isUnSubscribed = isUnSubscribed;
    }

    public Boolean getIsRecurring() {
        return isRecurring;
    }

    public void setIsRecurring(Boolean isRecurring) {
        this.isRecurring = isRecurring;
    }
}
