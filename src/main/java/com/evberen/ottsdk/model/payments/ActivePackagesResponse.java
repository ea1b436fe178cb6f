/*
 * Describes one active package as Gson maps it from a payments response: its name, purchase and
 * expiry times, gateway, type, id and subscription flags. It is a plain holder with accessors only
 * and no logic. Implementing Serializable lets it be written with Java serialization, for example
 * into a Bundle. Every field is a boxed type, so any key absent from the JSON is left null rather
 * than defaulting to 0 or false.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivePackagesResponse implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Both purchaseDate and expiryDate are kept as the raw Long from the JSON. No unit or
     * time-zone conversion happens here, so callers must interpret them.
     */
    @SerializedName("purchaseDate")
    @Expose
    private Long purchaseDate;
    @SerializedName("expiryDate")
    @Expose
    private Long expiryDate;
    @SerializedName("gateway")
    @Expose
    private String gateway;
    @SerializedName("packageType")
    @Expose
    private String packageType;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("isUnSubscribed")
    @Expose
    private Boolean isUnSubscribed;
    @SerializedName("isRecurring")
    @Expose
    private Boolean isRecurring;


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


    public Integer getId() {
        return id;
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
