package com.evberen.ottsdk.rest.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.managers.Preferences.PreferenceManagerImp;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttp client for all SDK requests; callbacks arrive on the main thread. Every request carries the stored session id in the
 * "session-id" header, Cache-Control (no-cache while caching is off) and, once set, True-Client-IP.
 * getApiClient() is bound to the api base of the stored initial data; before that, only absolute
 * URLs (the init URL) can be reached.
 */
public class RestAdapter {

    public static final String HEADER_SESSION_ID = "session-id";
    private static final String HEADER_TRUE_CLIENT_IP = "True-Client-IP";
    private static final String NO_BASE_URL = "http://localhost/";
    private static RestAdapter sInstance;
    private static boolean cacheEnabled = true;
    /**
     * Callbacks run on the main thread, as Retrofit does on a device.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    };

    private final Context context;
    private final SharedPreferences preferences;
    private OkHttpClient client;
    private String trueClientIP;

    private RestAdapter(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PreferenceManagerImp.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One adapter per application context.
     */
    public static synchronized RestAdapter getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new RestAdapter(context);
        }
        return sInstance;
    }

    public static void enableCache(boolean enable) {
        cacheEnabled = enable;
    }

    /**
     * Drops the client, so the next request builds a new one. Requests already sent go on.
     */
    public synchronized void resetClient() {
        client = null;
    }

    public Retrofit getApiClient() {
        return getApiClient(preferences.getString(PreferenceManagerImp.KEY_API_IP, null));
    }

    /**
     * A client for another base (search, location). A missing base falls back to one that only
     * absolute URLs can use.
     */
    public Retrofit getApiClient(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            baseUrl = NO_BASE_URL;
        } else if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return new Retrofit.Builder().baseUrl(baseUrl).client(getClient()).callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public void cancelAll() {
        getClient().dispatcher().cancelAll();
    }

    /**
     * Cancels the queued and running requests whose path contains tag.
     */
    public void cancel(String tag) {
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (call.request().url().encodedPath().contains(tag)) call.cancel();
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (call.request().url().encodedPath().contains(tag)) call.cancel();
        }
    }

    public void setTrueClientIP(String ip) {
        trueClientIP = ip;
    }

    private synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    String sessionId = preferences.getString(Constants.SESSION_Id, null);
                    if (sessionId != null && !sessionId.isEmpty()) {
                        request.header(HEADER_SESSION_ID, sessionId);
                    }
                    if (!cacheEnabled) {
                        request.header(Constants.CACHE_CONTROL, "no-cache");
                    }
                    if (trueClientIP != null) {
                        request.header(HEADER_TRUE_CLIENT_IP, trueClientIP);
                    }
                    return chain.proceed(request.build());
                }
            }).build();
        }
        return client;
    }
}
