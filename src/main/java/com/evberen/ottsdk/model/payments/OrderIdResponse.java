/*
 * Carries an order id together with a nested TargetParams object of URLs and request fields, both
 * mapped from JSON by Gson. Accessors only read and write fields, and no validation is done here.
 * Any value may be null, so callers must check it before use.
 */
package com.evberen.ottsdk.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderIdResponse {
    @SerializedName("orderId")
    @Expose
    private String orderId;

    @SerializedName("targetParams")
    @Expose
    private TargetParams targetParams;


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public TargetParams getTargetParams() {
        return targetParams;
    }

    public void setTargetParams(TargetParams targetParams) {
        this.targetParams = targetParams;
    }


    /**
     * TargetParams is a non-static inner class. Code outside this class must create it through an
     * OrderIdResponse instance, as outer.new TargetParams().
     */
    public class TargetParams{
        /**
         * The JSON keys mix snake_case (acs_url, cancel_url), camelCase (redirectionUrl,
         * requestId, termUrl) and upper-case PAReq. Each serialized name must match the payload
         * exactly. Renaming the Java fields is harmless, but changing these strings breaks the
         * mapping.
         */
        @SerializedName("acs_url")
        @Expose
        private String acsUrl;
        @SerializedName("cancel_url")
        @Expose
        private String cancelUrl;

        @SerializedName("redirectionUrl")
        @Expose
        private String redirectionUrl;

        public String getRedirectionUrl() {
            return redirectionUrl;
        }

        public void setRedirectionUrl(String redirectionUrl) {
            this.redirectionUrl = redirectionUrl;
        }

        public String getAcsUrl() {
            return acsUrl;
        }

        public void setAcsUrl(String acsUrl) {
            this.acsUrl = acsUrl;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        @SerializedName("requestId")
        @Expose
        private String requestId;
        @SerializedName("PAReq")
        @Expose
        private String pAReq;
        @SerializedName("termUrl")
        @Expose
        private String termUrl;

        public String getPAReq() {
            return pAReq;
        }

        public void setPAReq(String pAReq) {
            this.pAReq = pAReq;
        }

        public String getTermUrl() {
            return termUrl;
        }

        public void setTermUrl(String termUrl) {
            this.termUrl = termUrl;
        }

        public String getCancelUrl() {
            return cancelUrl;
        }

        public void setCancelUrl(String cancelUrl) {
            this.cancelUrl = cancelUrl;
        }
    }
}
