package com.dratatix.tvapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: sets the default font (Calligraphy), switches the display language and hands
 * the player its data source factories.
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

    /**
     * This build has no ExoPlayer extension renderers.
     */
    public static boolean useExtensionRenderers() {
        return false;
    }

    /**
     * Media data comes over HTTP; the bandwidth meter (may be null) is not used by this build's
     * player.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return buildHttpDataSourceFactory(bandwidthMeter);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new HttpDataSource.Factory() {
        };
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
