package com.dratatix.tvapp.model;

/**
 * An active package of the user as the active-packages list shows it, with its radio state (the PackageCustom pattern).
 */
public class ActivePackagesResponseCustom {

    private String name;
    private Long purchaseDate;
    private Long expiryDate;
    private String gateway;
    private String packageType;
    private Boolean isUnSubscribed;
    private Boolean isRecurring;
    private Boolean radioChecked;
    private Long id;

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

    public Boolean getRadioChecked() {
        return radioChecked;
    }

    public void setRadioChecked(Boolean radioChecked) {
        this.radioChecked = radioChecked;
    }

    /**
     * The subscription id, as cancelSubscription takes it (a Long).
     */
    public Long getId() {
        return id;
    }

    /**
     * The SDK gives the id as an Integer; it is kept as the Long the SDK's cancel call takes.
     */
    public void setId(Integer id) {
        this.id = id == null ? null : id.longValue();
    }
}
