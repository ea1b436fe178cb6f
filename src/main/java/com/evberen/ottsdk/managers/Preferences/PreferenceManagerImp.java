/*
 * Keeps the SDK's saved state in one private SharedPreferences file. This covers server answers
 * such as the initial data, configuration, static content, location and logged-in user, and
 * settings such as languages, the chosen country and guide flags. Setters write through put and
 * getters read through get or read; read runs Gson on every call, so each getter builds new
 * objects and changing them leaves the store as it was. Derived getters such as getTenantCode or
 * getFaq load their parent object first and give null when it is absent. setApiIP and setSearchIP
 * need setAppInitialData to have run first, because they copy their values out of it.
 */
package com.evberen.ottsdk.managers.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.model.AppInitialData;
import com.evberen.ottsdk.model.Configuration;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Filter;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.Session;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.model.StaticContent.ContactUs;
import com.evberen.ottsdk.model.StaticContent.Faq;
import com.evberen.ottsdk.model.StaticContent.StaticContent;
import com.evberen.ottsdk.model.StaticContent.TermsAndConditions;
import com.evberen.ottsdk.model.StaticContent.WaysToWatch;
import com.evberen.ottsdk.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * PreferenceManager on SharedPreferences. JSON answers are stored as they came and parsed on each
 * read; an empty stored value reads as absent (null), except the country list, which is never
 * null.
 */
public class PreferenceManagerImp implements PreferenceManager {

    public static final String PREFERENCES_NAME = "ottsdk_preferences";
    public static final String KEY_API_IP = "api_ip";
    private static final String KEY_SEARCH_IP = "search_ip";
    private static final String KEY_LOCATION_IP = "location_ip";
    private static final String KEY_DEVICE_UNIQUE_ID = "device_unique_id";

    private final SharedPreferences preferences;
    /**
     * The device id given at construction, as decimal text; getYuppDeviceId parses it.
     */
    private final String device;
    private final Gson gson = new Gson();

    public PreferenceManagerImp(Context context, String device) {
        // Going through the application context opens the same file whichever context is passed
        // in; MODE_PRIVATE limits it to this app.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.device = device;
    }

    private String get(String key) {
        return preferences.getString(key, null);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after a put already sees the new value; putting null removes the key.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private <T> T read(String key, Type type) {
        String json = get(key);
        // Both a missing key and "" read as null; the cast is unchecked, so type has to match the
        // T the caller assigns it to.
        return json == null || json.isEmpty() ? null : (T) gson.fromJson(json, type);
    }

    @Override
    public String getDeviceUniqueId() {
        // Created once and then kept: the first call stores a random UUID, and later calls return
        // that value until the preferences are cleared.
        String id = get(KEY_DEVICE_UNIQUE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            put(KEY_DEVICE_UNIQUE_ID, id);
        }
        return id;
    }

    @Override
    public String getDeviceSubType() {
        return Build.MODEL;
    }

    @Override
    public int getYuppDeviceId() {
        // Throws NumberFormatException unless device is a plain integer; for example, "5" gives 5.
        return Integer.parseInt(device);
    }

    @Override
    public String getSessionId() {
        return get(Constants.SESSION_Id);
    }

    @Override
    public void setSessionId(String sessionId) {
        put(Constants.SESSION_Id, sessionId);
    }

    @Override
    public void setSessionInfo(String sessionInfo) {
        put(Constants.SESSION_INFO, sessionInfo);
    }

    @Override
    public Session getSessionInfo() {
        SessionInfo info = read(Constants.SESSION_INFO, SessionInfo.class);
        // The stored text is the SessionInfo envelope; only its session is returned.
        return info != null ? info.getSession() : null;
    }

    @Override
    public void setAppInitialData(String response) {
        put(Constants.INITIAL_INFO, response);
    }

    @Override
    public AppInitialData getAppInitialData() {
        return read(Constants.INITIAL_INFO, AppInitialData.class);
    }

    @Override
    public String getTenantCode() {
        AppInitialData data = getAppInitialData();
        return data != null ? data.getTenantCode() : null;
    }

    @Override
    public String getProductCode() {
        AppInitialData data = getAppInitialData();
        return data != null ? data.getProduct() : null;
    }

    @Override
    public String getApiIP() {
        return get(KEY_API_IP);
    }

    @Override
    public void setApiIP() {
        AppInitialData data = getAppInitialData();
        // Copies the api base out of the stored initial data; if none is stored, null is put,
        // which removes the key.
        put(KEY_API_IP, data != null ? data.getApi() : null);
    }

    @Override
    public String getSearchIP() {
        return get(KEY_SEARCH_IP);
    }

    @Override
    public void setSearchIP() {
        AppInitialData data = getAppInitialData();
        put(KEY_SEARCH_IP, data != null ? data.getSearch() : null);
    }

    @Override
    public String getLocationIP() {
        return get(KEY_LOCATION_IP);
    }

    @Override
    public void setLocationIP(String locationIP) {
        // Unlike the api and search bases, the location base is passed in by the caller.
        put(KEY_LOCATION_IP, locationIP);
    }

    @Override
    public void setConfigurationData(String response) {
        put(Constants.CONFIG_INFO, response);
    }

    @Override
    public Configuration getConfigurationData() {
        return read(Constants.CONFIG_INFO, Configuration.class);
    }

    @Override
    public void setConfigRequestTimeinMillis(Long conigRequestTimeinMillis) {
        // Stored as a long rather than a string, which is why it bypasses put and get.
        preferences.edit().putLong(Constants.CONFIG_REQUEST_TIME, conigRequestTimeinMillis).apply();
    }

    @Override
    public Long getConigRequestTimeinMillis() {
        // Reads 0 until a configuration answer has been stored.
        return preferences.getLong(Constants.CONFIG_REQUEST_TIME, 0L);
    }

    /**
     * A new list each call, so callers may change it.
     */
    @Override
    public List<Menu> getMenusList() {
        Configuration configuration = getConfigurationData();
        // Gives an empty list, not null, when there is no configuration or no menus.
        return configuration != null && configuration.getMenus() != null ? new ArrayList<>(configuration.getMenus()) : new ArrayList<Menu>();
    }

    @Override
    public List<ResourceProfile> getResourceProfile() {
        Configuration configuration = getConfigurationData();
        // Unlike getMenusList, this returns null when nothing is stored.
        return configuration != null ? configuration.getResourceProfiles() : null;
    }

    /**
     * "" is stored on logout and reads back as no user.
     */
    @Override
    public void setLoggedInUser(String loggedInUser) {
        put(Constants.USER_INFO, loggedInUser);
    }

    @Override
    public User getLoggedUser() {
        return read(Constants.USER_INFO, User.class);
    }

    @Override
    public void setStaticContent(String staticContent) {
        put(Constants.STATIC_INFO, staticContent);
    }

    @Override
    public StaticContent getStaticContent() {
        return read(Constants.STATIC_INFO, StaticContent.class);
    }

    @Override
    public Faq getFaq() {
        StaticContent content = getStaticContent();
        return content != null ? content.getFaq() : null;
    }

    @Override
    public ContactUs getContactUs() {
        StaticContent content = getStaticContent();
        return content != null ? content.getContactUs() : null;
    }

    @Override
    public TermsAndConditions getTermsAndConditons() {
        StaticContent content = getStaticContent();
        return content != null ? content.getTermsAndConditions() : null;
    }

    @Override
    public WaysToWatch getWaysToWatch() {
        StaticContent content = getStaticContent();
        return content != null ? content.getWaysToWatch() : null;
    }

    @Override
    public void setLocationInfo(String location) {
        put(Constants.LOCATION_INFO, location);
    }

    @Override
    public LocationInfo getLocationInfo() {
        return read(Constants.LOCATION_INFO, LocationInfo.class);
    }

    @Override
    public LocationInfo.IpInfo getIpInfo() {
        LocationInfo info = getLocationInfo();
        return info != null ? info.getIpInfo() : null;
    }

    @Override
    public LocationInfo.ProductInfo getProductInfo() {
        LocationInfo info = getLocationInfo();
        return info != null ? info.getProductInfo() : null;
    }

    @Override
    public LocationInfo.ClientInfo getClientInfo() {
        LocationInfo info = getLocationInfo();
        return info != null ? info.getClientInfo() : null;
    }

    @Override
    public LocationInfo.AnalyticsInfo getAnalyticsInfo() {
        LocationInfo info = getLocationInfo();
        return info != null ? info.getAnalyticsInfo() : null;
    }

    @Override
    public String getLocationCountryCode() {
        LocationInfo.IpInfo info = getIpInfo();
        // Gives an empty string rather than null when no location or no country code is stored, so
        // callers can compare it without a null check; getLocationCountryName follows the same
        // rule.
        return info != null && info.getCountryCode() != null ? info.getCountryCode() : "";
    }

    @Override
    public String getLocationCountryName() {
        LocationInfo.IpInfo info = getIpInfo();
        return info != null && info.getCountryName() != null ? info.getCountryName() : "";
    }

    @Override
    public void setCountriesList(List<Country> countries) {
        // Stored as JSON text, like the server answers.
        put(Constants.COUNTRY_LIST, gson.toJson(countries));
    }

    @Override
    public List<Country> getCountriesList() {
        // Needs the TypeToken so that Gson builds Country objects inside the list.
        List<Country> countries = read(Constants.COUNTRY_LIST, new TypeToken<List<Country>>() { }.getType());
        return countries != null ? countries : new ArrayList<Country>();
    }

    @Override
    public void setCountryName(String name) {
        put(Constants.COUNTRY_NAME, name);
    }

    @Override
    public String getCountryName() {
        return get(Constants.COUNTRY_NAME);
    }

    @Override
    public void setCountryIsdCode(String code) {
        put(Constants.COUNTRY_ISD_CODE, code);
    }

    @Override
    public String getCountryIsdCode() {
        return get(Constants.COUNTRY_ISD_CODE);
    }

    @Override
    public void setCountryIcon(String icon) {
        put(Constants.COUNTRY_ICON, icon);
    }

    @Override
    public String getCountryIcon() {
        return get(Constants.COUNTRY_ICON);
    }

    @Override
    public String getPreferedeLanguages() {
        return get(Constants.PREFERED_LANGUAGE);
    }

    @Override
    public void setPreferedLanguages(String languageNames) {
        put(Constants.PREFERED_LANGUAGE, languageNames);
    }

    @Override
    public String getPreferedeMultiLanguages() {
        return get(Constants.PREFERED_MULTI_LANGUAGE);
    }

    @Override
    public void setPreferedMultiLanguages(String languageNames) {
        put(Constants.PREFERED_MULTI_LANGUAGE, languageNames);
    }

    @Override
    public String getDisplayLanguage() {
        return get(Constants.DISPLAY_LANGUAGE);
    }

    @Override
    public void setDisplayLanguage(String languageCode) {
        put(Constants.DISPLAY_LANGUAGE, languageCode);
    }

    @Override
    public String getDisplayLanguage(String appLanguage) {
        String language = get(Constants.DISPLAY_LANGUAGE);
        // For example, a stored "fr" gives "fr", while nothing stored or "" stored with
        // appLanguage "en" gives "en".
        return language == null || language.isEmpty() ? appLanguage : language;
    }

    @Override
    public void setFiltersList(HashMap<String, List<Filter.FilterItem>> filters) {
        put(Constants.FILTERS_LIST, gson.toJson(filters));
    }

    @Override
    public HashMap<String, List<Filter.FilterItem>> getFiltersList() {
        // Null when no filters have been saved, not an empty map.
        return read(Constants.FILTERS_LIST, new TypeToken<HashMap<String, List<Filter.FilterItem>>>() { }.getType());
    }

    @Override
    public void setInitialLaunch(boolean value) {
        preferences.edit().putBoolean(Constants.INITIAL_LAUNCH, value).apply();
    }

    @Override
    public boolean getInitialLaunch() {
        // Reads false until setInitialLaunch has stored a value.
        return preferences.getBoolean(Constants.INITIAL_LAUNCH, false);
    }

    @Override
    public void setGuideScreenStatus(int position, boolean status) {
        // One key per position: position 3 uses SHOWCASEGUIDE followed by "3", and positions never
        // set read false.
        preferences.edit().putBoolean(Constants.SHOWCASEGUIDE + position, status).apply();
    }

    @Override
    public boolean getGuideScreenStatus(int position) {
        return preferences.getBoolean(Constants.SHOWCASEGUIDE + position, false);
    }
}
