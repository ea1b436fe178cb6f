package com.dratatix.tvapp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StyleRes;
import android.support.v4.widget.TextViewCompat;
import android.widget.TextView;

import com.evberen.ottsdk.enums.TenantBuildType;

/**
 * View helpers and the tenant of this build.
 */
public class UiUtils {

    private static final int[] VIEW_STYLE_ATTRS = {android.R.attr.background};

    /**
     * The tenant of this build: flavour viewlistfiretv, release build type.
     */
    public static TenantBuildType getTenantBuildType() {
        return TenantBuildType.VIEWLIST_LIVE;
    }

    /**
     * Applies a style to a view made in code: its text appearance and its background.
     */
    public static void applyViewStyle(Context context, TextView view, @StyleRes int style) {
        TextViewCompat.setTextAppearance(view, style);
        TypedArray a = context.obtainStyledAttributes(style, VIEW_STYLE_ATTRS);
        if (a.hasValue(0)) {
            view.setBackground(a.getDrawable(0));
        }
        a.recycle();
    }
}
