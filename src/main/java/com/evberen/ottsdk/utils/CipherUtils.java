package com.evberen.ottsdk.utils;

import android.util.Base64;

import com.evberen.ottsdk.enums.TenantBuildType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body encoding of the "Enc" calls, which all post to /service/api/v1/send. The plain JSON body is
 * sealed with AES/GCM under a key taken from the tenant (the first 16 bytes of SHA-256 of its
 * code), and sent as {"tenant": code, "data": base64(12-byte iv + cipher text)}.
 */
public class CipherUtils {

    private static String tenantCode;
    private static SecretKeySpec key;

    /**
     * Called by OttSDK once the tenant is known to be supported.
     */
    public static void setValues(TenantBuildType tenantBuildType) {
        try {
            tenantCode = tenantBuildType.getValue();
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(tenantCode.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(hash, 0, 16, "AES");
        } catch (Exception e) {
            key = null;
        }
    }

    /**
     * Seals a plain request body. Throws IllegalStateException before setValues.
     */
    public static String encrypt(JSONObject body) throws JSONException {
        if (key == null) {
            throw new IllegalStateException("CipherUtils.setValues was not called");
        }
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(body.toString().getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return new JSONObject().put("tenant", tenantCode)
                    .put("data", Base64.encodeToString(out, Base64.NO_WRAP)).toString();
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
