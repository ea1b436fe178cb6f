package com.dratatix.tvapp.ui.fragment.tvguide.misc;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BaseTarget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels and channel logo loading for the TV guide grid.
 */
public class EPGUtil {

    /**
     * Hours and minutes of the time in the device time zone, e.g. "19:30".
     */
    public static String getShortTime(long timeMillis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Loads the image as a bitmap of width x height into target, showing placeholder while it
     * loads and if it fails.
     */
    @SuppressWarnings("unchecked")
    public static void loadImageInto(Context context, String url, int width, int height, BaseTarget target, @DrawableRes int placeholder) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .override(width, height)
                .placeholder(placeholder)
                .error(placeholder)
                .into(target);
    }
}
