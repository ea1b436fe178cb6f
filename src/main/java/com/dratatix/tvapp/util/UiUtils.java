package com.dratatix.tvapp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StyleRes;
import android.support.v4.widget.TextViewCompat;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.evberen.keyboard.KeyboardHelper;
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

    /**
     * A keyboard helper whose keys use the app's label colours, unfocused and focused.
     */
    public static KeyboardHelper getKeyBoardHelperWithCustomKeyBoardColors(Context context, KeyboardHelper.OnKeyClickListener listener) {
        KeyboardHelper keyboardHelper = new KeyboardHelper(context, listener);
        keyboardHelper.setKeyLabelTextColor(R.color.key_label_normal, R.color.key_label_focused);
        return keyboardHelper;
    }
}
