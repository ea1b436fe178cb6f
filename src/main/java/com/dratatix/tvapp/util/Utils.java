package com.dratatix.tvapp.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.LayoutRes;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evberen.ottsdk.model.Country;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;

import java.util.List;
import java.util.UUID;

/**
 * Small helpers: network state, input checks, country lookup and coach-mark popups.
 */
public class Utils {

    public static boolean checkForInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * The DRM scheme's UUID: "widevine" (any case) or a UUID string.
     */
    public static UUID getDrmUuid(String drmScheme) throws ParserException {
        if ("widevine".equalsIgnoreCase(drmScheme)) {
            return C.WIDEVINE_UUID;
        }
        try {
            return UUID.fromString(drmScheme);
        } catch (RuntimeException e) {
            throw new ParserException("Unsupported drm type: " + drmScheme);
        }
    }

    /**
     * Index of the country with this name or code (case ignored); 0, the first country, when none
     * matches, as callers take the entry at the index.
     */
    public static int getCountryObjectIndex(List<Country> countries, String name, String code) {
        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            if ((code != null && code.equalsIgnoreCase(country.getCode()))
                    || (name != null && name.equalsIgnoreCase(country.getName()))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows a coach-mark layout in a popup at the anchor's gravity; any click on it closes it, and
     * onDismiss (may be null) is then told with the popup's view.
     */
    public static void showGuidePopup(Activity activity, View anchor, int gravity, @LayoutRes int layout, final View.OnClickListener onDismiss) {
        if (activity.isFinishing()) {
            return;
        }
        final View content = LayoutInflater.from(activity).inflate(layout, null);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        content.setFocusable(true);
        content.setOnClickListener(v -> popup.dismiss());
        popup.setOnDismissListener(() -> {
            if (onDismiss != null) {
                onDismiss.onClick(content);
            }
        });
        popup.showAtLocation(anchor, gravity, 0, 0);
    }
}
