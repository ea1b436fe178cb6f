/*
 * Declares an asynchronous contract for fetching start-up data, configuration, static content,
 * location and the country list, each delivered through a generic callback, alongside synchronous
 * getters for configurations, menus, resource profiles and content languages. Fetch methods return
 * void and report only through their callback.
 */
package com.evberen.ottsdk.managers.Application;

import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.model.AppInitialData;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.StaticContent.StaticContent;
import com.evberen.ottsdk.model.user.ClientConfigs;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.ContentLanguage;

import java.util.List;

import org.json.JSONObject;

public interface AppManager {

    void getInitialInfo(String accessToken, final AppManagerCallback<AppInitialData> callBack);

    /**
     * Takes the tenant enum, unlike getLocationInfo, which takes the tenant code as a String; the
     * result arrives as a raw JSONObject.
     */
    void getConfigurationData(TenantBuildType tenant, final AppManagerCallback<JSONObject> callBack);

    void getStaticContent(String accessToken, final AppManagerCallback<StaticContent> callBack);

    void getLocationInfo(String tenantCode, String product, String client, final AppManagerCallback<LocationInfo> callBack);

    void getCountriesList(final AppManagerCallback<List<Country>> callBack);

    void cancelAll();

    Configs getAppConfigurations();

    ClientConfigs getClientConfigurations();

    List<Menu> getMenuList();

    List<ResourceProfile> getResourceProfiles();

    List<ContentLanguage> getContentLanguages();

    /**
     * The failure type is written fully qualified because java.lang.Error is visible by default
     * and would otherwise be the one used.
     */
    interface AppManagerCallback<T> {
        void onSuccess(T response);
        void onFailure(com.evberen.ottsdk.model.Error error);
    }

}
