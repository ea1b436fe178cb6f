/*
 * Bootstraps and holds one process-wide SDK object whose managers all share a single
 * PreferenceManager. init builds it, applies a display locale, and after a short delay fetches the
 * tenant's init data, requests location info, reuses a stored session or generates a new one, and
 * fetches configuration before reporting success. Progress reaches the caller's OttSDKCallback as
 * 10, then 40 when a session must be generated, then 70 and 100. Callers reach the managers
 * through getInstance. releaseInstance clears the static instance and flags so init can run again.
 */
package com.evberen.ottsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.managers.Application.AppManager;
import com.evberen.ottsdk.managers.Application.AppManagerImp;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManagerImpl;
import com.evberen.ottsdk.managers.Payment.PaymentManager;
import com.evberen.ottsdk.managers.Payment.PaymentManagerImpl;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.managers.Preferences.PreferenceManagerImp;
import com.evberen.ottsdk.managers.Status.StatusManager;
import com.evberen.ottsdk.managers.Status.StatusManagerImp;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.managers.User.UserManagerImpl;
import com.evberen.ottsdk.model.AppInitialData;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.rest.network.RestAdapter;
import com.evberen.ottsdk.utils.CipherUtils;
import com.evberen.ottsdk.utils.OttLog;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class OttSDK {

    /**
     * Read by log; releaseInstance resets it to false.
     */
    public static boolean debugEnabled = false;
    /**
     * Assigned by init before startup finishes, then reassigned to the same object once the
     * session and configuration steps succeed.
     */
    public static OttSDK sInstance;
    private static final String TAG = "EvbeRen SDK";
    private static boolean initialized = false;
    private MediaCatalogManager mediaCatalogManager;
    private UserManager userManager;
    private StatusManager statusManager;
    private PreferenceManager preferenceManager;
    private PaymentManager paymentManager;
    private AppManager appManager;
    /**
     * Caller's context, handed to every manager; the failure messages use an empty localized part
     * when it is null.
     */
    private Context mContext;
    /**
     * Set only by the full constructor; while it is null, as for instances from getNewInstance,
     * getDefaultDisplayLanguage returns "eng".
     */
    private TenantBuildType tenantBuildType;

    /**
     * Builds the managers, applies the display language, then schedules the startup chain.
     * mOttSDKCallback must not be null, because run calls it without a check.
     */
    private OttSDK(final Context context, String device, final TenantBuildType tenantBuildType, final OttSDKCallback mOttSDKCallback) {

        this.mContext = context;
        preferenceManager = new PreferenceManagerImp(this.mContext, device);
        mediaCatalogManager = new MediaCatalogManagerImpl(this.mContext, preferenceManager);
        userManager = new UserManagerImpl(this.mContext, preferenceManager);
        statusManager = new StatusManagerImp(this.mContext, preferenceManager);
        paymentManager = new PaymentManagerImpl(this.mContext, preferenceManager);
        appManager = new AppManagerImp(this.mContext, preferenceManager);
        // Must come before setDisplayLanguage, which reads this field through
        // getDefaultDisplayLanguage.
        this.tenantBuildType = tenantBuildType;
        setDisplayLanguage(tenantBuildType, context);

        // Handler() binds to the calling thread's Looper, so init must be called on a thread that
        // has one, such as the main thread. The 10 ms delay lets init finish assigning sInstance
        // before any callback runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOttSDKCallback.onProgressChanged(10);
                appManager.getInitialInfo(getInitBaseUrl(tenantBuildType),
                        new AppManager.AppManagerCallback<AppInitialData>() {
                            @Override
                            public void onSuccess(AppInitialData initialData) {
                                /* check whether it is supported or not*/
                                if (initialData != null && initialData.getIsSupported()) {
                                    getPreferenceManager().setLocationInfo("");
                                    getLocationInfo();
                                    // Sets up CipherUtils for the tenant before any session
                                    // request is made.
                                    CipherUtils.setValues(tenantBuildType);
                                    String session = getPreferenceManager().getSessionId();
                                    // A non-empty stored session skips generateSession and goes
                                    // straight to configuration at 70 percent. A null or empty one
                                    // goes through generateSession at 40 percent.
                                    if (session != null && !session.isEmpty()) {
                                        sInstance = OttSDK.this;
                                        OttLog.error("evberen session", "available+++++++");
                                        mOttSDKCallback.onProgressChanged(70);
                                        fetchConfigurationData(mOttSDKCallback, tenantBuildType);
                                    } else {
                                        mOttSDKCallback.onProgressChanged(40);
                                        generateSession(mOttSDKCallback);
                                    }
                                } else {
                                    mOttSDKCallback.onFailure(new Error(0, mContext != null ? mContext.getResources().getString(R.string.error_notsupported) : ""));
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                // The concatenation binds inside the ternary's else branch. With a
                                // context, the message is only the resource string; the server's
                                // message appears only when mContext is null.
                                mOttSDKCallback.onFailure(new Error(0,
                                        mContext != null ? mContext.getResources().getString(R.string.error_initial_data_failed) : "" + error.getMessage()));
                            }
                        });
            }
        }, 10);
    }

    /**
     * Startup callback: onProgressChanged reports percentage steps, and each path through startup
     * ends in onSuccess or onFailure.
     */
    public interface OttSDKCallback<T> {

        void onSuccess(T result);

        void onFailure(Error error);

        void onProgressChanged(double progress);
    }

    /**
     * Lightweight constructor used by getNewInstance. It builds the same managers and publishes
     * itself at once, but sets no tenant, applies no language and makes no network calls.
     */
    private OttSDK(Context context, String device) {
        this.mContext = context;
        preferenceManager = new PreferenceManagerImp(this.mContext, device);
        mediaCatalogManager = new MediaCatalogManagerImpl(this.mContext, preferenceManager);
        userManager = new UserManagerImpl(this.mContext, preferenceManager);
        statusManager = new StatusManagerImp(this.mContext, preferenceManager);
        paymentManager = new PaymentManagerImpl(this.mContext, preferenceManager);
        appManager = new AppManagerImp(this.mContext, preferenceManager);
        sInstance = this;
    }

    /**
     * Asks the status manager for a new session. On success it publishes this instance and moves
     * to configuration at 70 percent; on failure it reports the session error with the same
     * message rule as the init failure.
     */
    private void generateSession(final OttSDKCallback mOttSDKCallback) {
        statusManager.generateSession(new StatusManager.StatusCallback<SessionInfo>() {
            @Override
            public void onSuccess(SessionInfo sessionInfo) {
                sInstance = OttSDK.this;
                // This log line expects the SessionInfo and its session to be non-null.
                OttLog.error("Generate session  ", "init session Id :" + sessionInfo.getSession().getSessionId());
                mOttSDKCallback.onProgressChanged(70);
                fetchConfigurationData(mOttSDKCallback, tenantBuildType);
            }

            @Override
            public void onFailure(Error error) {
                OttLog.error("failure", "generate session " + error.toString());
                mOttSDKCallback.onFailure(new Error(0,
                        mContext != null ? mContext.getResources().getString(R.string.error_generate_session_failed) : "" + error.getMessage()));
            }
        });
    }

    /**
     * Final startup step. On success it sets progress to 100 and sends a fixed success string; on
     * failure it reports the configuration error.
     */
    private void fetchConfigurationData(final OttSDKCallback mOttSDKCallback, TenantBuildType tenantBuildType) {
        appManager.getConfigurationData(tenantBuildType,
                new AppManager.AppManagerCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        sInstance = OttSDK.this;
                        OttLog.error("evberen session", "available+++++++");
                        mOttSDKCallback.onProgressChanged(100);
                        mOttSDKCallback.onSuccess("OttSDK is initialised successfully");
                    }

                    @Override
                    public void onFailure(Error error) {
                        mOttSDKCallback.onFailure(new Error(0,
                                mContext != null ? mContext.getResources().getString(R.string.error_config_fetch_failed) : "" + error.getMessage()));
                    }
                });
    }

    /**
     * Clears the stored location, then requests it for the stored tenant and product codes with
     * platform "android". Startup does not wait for this request: session reuse or generation
     * follows immediately.
     */
    private void getLocationInfo() {
        getPreferenceManager().setLocationInfo("");
        appManager.getLocationInfo(getPreferenceManager().getTenantCode(), getPreferenceManager().getProductCode(), "android", new AppManager.AppManagerCallback<LocationInfo>() {
            @Override
            public void onSuccess(LocationInfo locationInfo) {
            }

            @Override
            public void onFailure(Error error) {
            }
        });
    }

    /**
     * Logs one line per profile with its URL prefix. A null list logs a message and returns; an
     * empty list logs nothing.
     */
    private void showResourceProfiles(List<ResourceProfile> resourceProfiles) {
        if (resourceProfiles == null) {
            OttLog.error(TAG, "Resource prodile list is null");
            return;
        }
        for (int i = 0; i < resourceProfiles.size(); i++) {
            OttLog.error(TAG, "Resource profiles : "
                    + resourceProfiles.get(i).getUrlPrefix() + "\n");
        }
    }

    /**
     * Logs one line per menu with its display text. A null list logs a message and returns; an
     * empty list logs nothing.
     */
    private void showMenus(List<Menu> menuList) {
        if (menuList == null) {
            OttLog.error(TAG, "Menus list is null");
            return;
        }
        for (int i = 0; i < menuList.size(); i++) {
            OttLog.error(TAG, "Menus : "
                    + menuList.get(i).getDisplayText() + "\n");
        }
    }


    /**
     * Logs in with fixed credentials and logs the response message.
     */
    private void signin() {
        userManager.login("sampleuser", "sampleuser", new UserManager.UserCallback<User>() {
            @Override
            public void onSuccess(User user) {
                OttLog.error(TAG, "User response" + user.getMessage());
            }

            @Override
            public void onFailure(Error error) {

            }
        });
    }

    /**
     * May return null, which is logged but not thrown. It is non-null as soon as init returns,
     * even before startup completes.
     */
    public static OttSDK getInstance() {
        if (sInstance == null) {
            OttLog.error(TAG, "No OttSDK instance was found, did you forget to initialize it?");
        }
        return sInstance;
    }

    /**
     * Returns the existing instance if there is one, otherwise builds one with the lightweight
     * constructor; no startup chain runs.
     */
    public static OttSDK getNewInstance(Context context, Device device, OttSDKCallback<String> mOttSDKCallback) {
        if (sInstance == null) {
            sInstance = new OttSDK(context, device.getValue());
        }
        return sInstance;
    }

    public static OttSDK getNewInstance(Context context, Device device) {
        if (sInstance == null) {
            sInstance = new OttSDK(context, device.getValue());
        }
        return sInstance;
    }

    /**
     * Does nothing while sInstance is set, including after a reported startup failure, since
     * failures leave sInstance in place; call releaseInstance before retrying. Success or failure
     * arrives later through the callback, not from this method.
     */
    public static void init(Context context, Device device, TenantBuildType tenantBuildType, OttSDKCallback<String> mOttSDKCallback) {
        if (sInstance == null) {
            sInstance = new OttSDK(context, device.getValue(), tenantBuildType, mOttSDKCallback);
            initialized = true;
        }
    }

    /**
     * Drops the static reference and resets both flags, so the next init starts over and logging
     * must be enabled again.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            sInstance = null;
            initialized = false;
            debugEnabled = false;
        }
    }

    public static void setLogEnabled(boolean debug) {
        debugEnabled = debug;
    }

    /**
     * Writes through OttLog only while debugEnabled is true.
     */
    public static void log(String stage, String log) {
        if (debugEnabled) {
            OttLog.error(stage, log);
        }
    }

    public MediaCatalogManager getMediaManager() {
        return mediaCatalogManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public StatusManager getStatusManager() {
        return statusManager;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    public AppManager getApplicationManager() {
        return appManager;
    }

    /**
     * Replaces the payment manager; getPaymentManager returns the new one from then on.
     */
    public void setPaymentManager(PaymentManager paymentManager) {
        this.paymentManager = paymentManager;
    }


    /**
     * Cancels pending requests on the RestAdapter for mContext, and does nothing when mContext or
     * the adapter is null.
     */
    public void cancelAllRequests() {

        if (mContext != null && RestAdapter.getInstance(mContext) != null) {
            RestAdapter.getInstance(mContext).cancelAll();
        }
    }

    /**
     * The system property ottsdk.init.url, when set, is the init URL of every tenant. Otherwise
     * unlisted constants give "", and a null argument throws NullPointerException from the enum
     * switch. Several constants share one URL, so changing one case does not change its pair.
     */
    public String getInitBaseUrl(TenantBuildType tenantBuildType) {
        String initBaseUrl = "";
        if (System.getProperty("ottsdk.init.url") != null) {
            return System.getProperty("ottsdk.init.url");
        }
        switch (tenantBuildType) {
            case TSAT_LIVE:
                initBaseUrl = "https://paas-init.host-one.example/clients/tsat/init/tsat-v1.json";
                break;
            case TSAT_BETA:
                initBaseUrl = "https://paas.host-two.example/clients/beta1/manatv/init/manatv-v2.json";
                break;
            case TSAT_BETA_76:
                initBaseUrl = "https://paas.host-two.example/clients/beta1/manatv/init/tsat_dev.json";
                break;
            case TSAT_BETA_73:
                initBaseUrl = "https://paas.host-two.example/clients/beta1/manatv/init/tsat_deploy.json";
                break;
            case VIUSASA_LIVE:
                initBaseUrl = "https://paas-init.host-two.example/clients/viusasa/init/viusasa-v1.json";
                break;
            case VIUSASA_BETA:
                initBaseUrl = "http://paas.host-two.example/clients/beta1/royalmedia/init/viusasa_deploy.json";
                break;
            case VIUSASA_MASTER:
                initBaseUrl = "https://paas-init.host-one.example/clients/royalmedia/init/royalmedia-beta.json";
                break;
            case VIUSASA_UAT:
                initBaseUrl = "https://paas-init.host-two.example/clients/uat/init/uat-viusasa-v1.json";
                break;
            case AASTHA_LIVE:
                initBaseUrl = "https://paas-init.host-one.example/clients/aastha/init/aastha-v1.json";
                break;
            case AASTHA_BETA:
                initBaseUrl = "https://paas-init.host-one.example/clients/aastha/init/aastha-test.json";
                break;
            case AASTHA_MASTER:
                initBaseUrl = "https://paas-init.host-one.example/clients/aastha/init/test/aastha-master.json";
                break;
            case AASTHA_UAT:
                initBaseUrl = "https://paas-init.host-one.example/clients/aastha/init/aastha-test.json";
                break;

            case VIEWLIST_LIVE:
                initBaseUrl = "https://paas-init.host-one.example/clients/viewlist/init/teleup-v1.json";
                break;
            case VIEWLIST_BETA:
                initBaseUrl = "https://paas-init.host-one.example/clients/viewlist/init/test/viewlist-beta76.json";
                break;
            case VIEWLIST_UAT:
                initBaseUrl = "https://paas-init.host-one.example/clients/teleup/init/uat/teleup.json";
                break;

            case TELEUP_BRAZIL_LIVE:
                initBaseUrl = "https://paas-init.host-one.example/clients/viewlist/init/teleupbrazil-v1.json";
                break;
            case TELEUP_BRAZIL_UAT:
                initBaseUrl = "https://paas-init.host-one.example/clients/teleup/init/uat/teleupbrazil.json";
                break;
            case SEVENSTAR_BETA:
                initBaseUrl = "https://paas.host-two.example/clients/beta1/sevenstar/init/sevenstar-beta.json";
                break;
            case SEVENSTAR_LIVE:
                initBaseUrl = "https://paas-init.host-one.example/clients/sevenstar/init/sevenstar-v1.json";
                break;
            case DIALOG_BETA:
                initBaseUrl = "https://paas.host-two.example/clients/beta1/dialog/init/dialog-demo.json";
                break;
            case DIALOG_LIVE:
                initBaseUrl = "https://paas.host-two.example/clients/beta1/dialog/init/dialog-demo.json";
                break;
            case LYNKTELECOM_LIVE:
                initBaseUrl = "https://paas-init.host-one.example/clients/lynktelecom/init/lynktelecom.json";
                break;
            case LYNKTELECOM_BETA:
                initBaseUrl = "https://paas-init.host-one.example/clients/lynktelecom/init/test/lynktelecom.json";
                break;
            case LYNKTELECOM_UAT:
                initBaseUrl = "https://paas-init.host-one.example/clients/lynktelecom/init/test/lynktelecom.json";
                break;
            case CINESOFTMEDIA_LIVE:
                initBaseUrl = "https://paas-init.host-one.example/clients/cinesoftmedia/init/cinesoftmedia.json";
                break;
            case CINESOFTMEDIA_UAT:
                initBaseUrl = "https://paas-init.host-one.example/clients/cinesoftmedia/init/test/cinesoftmedia.json";
                break;
            case CINESOFTMEDIA_BETA:
                initBaseUrl = "https://paas-init.host-one.example/clients/cinesoftmedia/init/test/cinesoftmedia.json";
                break;
            case USTVNOW_LIVE:
                initBaseUrl = "https://paas-init.host-one.example/clients/viewlist/init/ustvnow-v1.json";
                break;
            case USTVNOW_UAT:
                initBaseUrl = "https://paas-init.host-one.example/clients/teleup/init/uat/ustvnow.json";
                break;
            case USTVNOW_BETA:
                initBaseUrl = "https://paas-init.host-one.example/clients/teleup/init/uat/ustvnow.json";
                break;
        }
        return initBaseUrl;
    }

    /**
     * Picks the app locale from the tenant ordinal and the stored display language. Ordinals 22
     * and 23 use Portuguese unless a stored value other than "pot" selects English. Ordinals 24 to
     * 26 use French unless a stored value other than "Fre" selects English. Other ordinals, a null
     * tenant or a null context leave the locale unchanged.
     */
    private void setDisplayLanguage(TenantBuildType tenantBuildType, Context context) {
        if (tenantBuildType == null || context == null) {
            return;
        }
        // tenant build types are matched by their ordinal position
        switch (tenantBuildType.ordinal()) {
            case 22:
            case 23:
                // A null stored value, or one at most one character long after trimming, falls to
                // Portuguese. For example, " en " trims to length 2 and is not "pot", so English
                // is set.
                if (preferenceManager != null
                        && preferenceManager.getDisplayLanguage(getDefaultDisplayLanguage()) != null
                        && preferenceManager.getDisplayLanguage(getDefaultDisplayLanguage()).trim().length() > 1) {
                    if (preferenceManager.getDisplayLanguage(getDefaultDisplayLanguage()).equalsIgnoreCase("pot")) {
                        setLocalePortuguese(context);
                    } else {
                        setLocaleEnglish(context);
                    }
                } else {
                    setLocalePortuguese(context);
                }

                break;
            default:
                // This nested switch on the same ordinal is reached only from default, so ordinals
                // 22 and 23 never get here.
                switch (tenantBuildType.ordinal()) {
                    case 24:
                    case 25:
                    case 26:
                        if (preferenceManager != null
                                && preferenceManager.getDisplayLanguage(getDefaultDisplayLanguage()) != null
                                && preferenceManager.getDisplayLanguage(getDefaultDisplayLanguage()).trim().length() > 1) {
                            // The comparison ignores case, so a stored "fre", the default from
                            // getDefaultDisplayLanguage, also gives French.
                            if (preferenceManager.getDisplayLanguage(getDefaultDisplayLanguage()).equalsIgnoreCase("Fre")) {
                                setLocaleFrench(context);
                            } else {
                                setLocaleEnglish(context);
                            }
                        } else {
                            setLocaleFrench(context);
                        }


                        break;
                }
                break;
        }
    }

    public void setTrueClientIP(String ip) {
        if (mContext != null && RestAdapter.getInstance(mContext) != null) {
            if (ip != null && ip.trim().length() > 3) {
                RestAdapter.getInstance(mContext).setTrueClientIP(ip);
            }
        }
    }

    /**
     * Default language code from the tenant ordinal: 22 or 23 give "pot", 24 to 26 give "fre", and
     * any other ordinal or no tenant gives "eng". For example, ordinal 25 misses the outer cases,
     * reaches the inner switch and returns "fre".
     */
    public String getDefaultDisplayLanguage() {
        String defaultDisplayLanguage = "eng";
        try {
            if (tenantBuildType == null) {
                return defaultDisplayLanguage;
            }
            switch (tenantBuildType.ordinal()) {
                case 22:
                case 23:
                    defaultDisplayLanguage = "pot";
                    break;
                default:
                    switch (tenantBuildType.ordinal()) {
                        case 24:
                        case 25:
                        case 26:
                            defaultDisplayLanguage = "fre";
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception during the lookup falls back to "eng".
            defaultDisplayLanguage = "eng";
        }
        return defaultDisplayLanguage;
    }


    /**
     * Each locale helper sets the process-wide default Locale and updates the application
     * Resources with a new Configuration that has only its locale assigned. The helper called last
     * decides the language.
     */
    public static void setLocaleEnglish(Context context) {
        Locale locale = new Locale("en", "US");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public static void setLocalePortuguese(Context context) {
        Locale locale = new Locale("pt", "BR");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getApplicationContext().getResources().updateConfiguration(configuration, null);

    }

    public static void setLocaleFrench(Context context) {

        // Uses French with country code SN.
        Locale locale = new Locale("fr", "SN");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getApplicationContext().getResources().updateConfiguration(configuration, null);
    }
}
