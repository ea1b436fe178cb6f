package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of generateOTP: the server's message, the OTP's length, and the transaction id that
 * resendOTP takes.
 */
public class OTP {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("transactionId")
    @Expose
    private Long transactionId;

    @SerializedName("otpLength")
    @Expose
    private Integer otpLength;

    public String getMessage() {
        return message;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public Integer getOtpLength() {
        return otpLength;
    }
}
