package com.dratatix.tvapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: sets the default font (Calligraphy) and switches the display language.
 */
public class OttApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.lato_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public static void setLocaleEnglish(Context context) {
        setLocale(context, new Locale("en"));
    }

    public static void setLocalePortugueseBrazil(Context context) {
        setLocale(context, new Locale("pt", "BR"));
    }

    private static void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
