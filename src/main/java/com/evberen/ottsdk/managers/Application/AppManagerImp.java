/*
 * Fetches the app's startup data from the server, stores each answer through PreferenceManager,
 * and only then passes it to the caller; later reads come from that store. getInitialInfo has to
 * succeed first, because it saves the init JSON along with the api, search and location bases, and
 * getLocationInfo builds its client on the stored location base. Every other request goes through
 * requestAPI, which hands the Retrofit call and a Gson target type to ApiRequest.enqueue and
 * adapts the result to AppManagerCallback. The getters such as getAppConfigurations parse the
 * configuration JSON saved by getConfigurationData, so they return null until that call has
 * succeeded once.
 */
package com.evberen.ottsdk.managers.Application;

import android.content.Context;

import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.model.AppInitialData;
import com.evberen.ottsdk.model.Configuration;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.StaticContent.StaticContent;
import com.evberen.ottsdk.model.user.ClientConfigs;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.ContentLanguage;
import com.evberen.ottsdk.rest.api.ApplicationAPI;
import com.evberen.ottsdk.rest.network.ApiRequest;
import com.evberen.ottsdk.rest.network.RestAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

//****************************************************************************************************************
//*   Description :   Manager class for initial data, configuration, location, static content and countries     *
//****************************************************************************************************************
public class AppManagerImp implements AppManager {
    private Context mContext;
    private PreferenceManager preferenceManager;
    /**
     * Turns parsed answers back into JSON text, because the preference store keeps strings.
     */
    private final Gson gson = new Gson();

    public AppManagerImp(Context context, PreferenceManager prefMgs) {
        mContext = context;
        preferenceManager = prefMgs;
    }

    /**
     * Creates a new Retrofit proxy on RestAdapter's default client for each request; only
     * getLocationInfo uses a different base.
     */
    private ApplicationAPI api() {
        return RestAdapter.getInstance(mContext).getApiClient().create(ApplicationAPI.class);
    }

    /**
     * The init JSON is parsed directly, without the response envelope. It is stored with its api,
     * search and location bases before onSuccess.
     */
    @Override
    public void getInitialInfo(String initUrl, final AppManagerCallback<AppInitialData> callBack) {
        // When hasInternet returns false, no request is made; the callback is passed to it wrapped
        // by result, so whatever it reports reaches the caller.
        if (!ApiRequest.hasInternet(mContext, result(callBack))) {
            return;
        }
        api().getInitialInfo(initUrl).enqueue(new retrofit2.Callback<AppInitialData>() {
            @Override
            public void onResponse(Call<AppInitialData> call, Response<AppInitialData> response) {
                // Only an exact 200 with a body counts as success; a 201 or 204, for example, goes
                // to onFailure with that code and the HTTP message.
                if (response.code() == 200 && response.body() != null) {
                    AppInitialData data = response.body();
                    // The init data is stored first because PreferenceManagerImp's setApiIP and
                    // setSearchIP copy their values out of the stored init data; SharedPreferences
                    // apply updates memory at once, so the next two lines already see it.
                    preferenceManager.setAppInitialData(gson.toJson(data));
                    preferenceManager.setApiIP();
                    preferenceManager.setSearchIP();
                    // The location base is taken from the parsed object directly rather than from
                    // the store.
                    preferenceManager.setLocationIP(data.getLocation());
                    callBack.onSuccess(data);
                } else {
                    callBack.onFailure(new Error(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<AppInitialData> call, Throwable t) {
                // Network errors, timeouts and body conversion errors end here as
                // API_REQUEST_FAILED, carrying the throwable's message.
                callBack.onFailure(new Error(Constants.API_REQUEST_FAILED, t.getMessage()));
            }
        });
    }

    /**
     * Always asks the server, so a new display language gets its configuration. tenant may be
     * null.
     */
    @Override
    public void getConfigurationData(TenantBuildType tenant, final AppManagerCallback<JSONObject> callBack) {
        requestAPI(api().getConfigurationInfo(null), JSONObject.class, new AppManagerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Saved before onSuccess, so getAppConfigurations and the other getters already
                // return the new configuration from inside the caller's callback.
                preferenceManager.setConfigurationData(response.toString());
                // Records when the answer arrived, not when the request was sent;
                // getConigRequestTimeinMillis reads it back.
                preferenceManager.setConfigRequestTimeinMillis(System.currentTimeMillis());
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                callBack.onFailure(error);
            }
        });
    }

    @Override
    public void getStaticContent(String tenantCode, final AppManagerCallback<StaticContent> callBack) {
        requestAPI(api().getStaticContent(tenantCode), StaticContent.class, new AppManagerCallback<StaticContent>() {
            @Override
            public void onSuccess(StaticContent response) {
                // Stored as JSON text before onSuccess, so getFaq and the other static-content
                // getters see it inside the callback.
                preferenceManager.setStaticContent(gson.toJson(response));
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                callBack.onFailure(error);
            }
        });
    }

    /**
     * Asked of the location base of the initial data.
     */
    @Override
    public void getLocationInfo(String tenantCode, String product, String client, final AppManagerCallback<LocationInfo> callBack) {
        // Uses the location base that getInitialInfo stored; before that call has succeeded, the
        // stored value reads as null.
        ApplicationAPI locationApi = RestAdapter.getInstance(mContext).getApiClient(preferenceManager.getLocationIP()).create(ApplicationAPI.class);
        requestAPI(locationApi.getLocationInfo(tenantCode, product, client), LocationInfo.class, new AppManagerCallback<LocationInfo>() {
            @Override
            public void onSuccess(LocationInfo response) {
                preferenceManager.setLocationInfo(gson.toJson(response));
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                callBack.onFailure(error);
            }
        });
    }

    @Override
    public void getCountriesList(final AppManagerCallback<List<Country>> callBack) {
        // The anonymous TypeToken subclass keeps the List<Country> element type, which erasure
        // would drop from a class literal, so Gson builds Country objects rather than maps.
        Type type = new TypeToken<List<Country>>() { }.getType();
        requestAPI(api().getCountriesList(), type, new AppManagerCallback<List<Country>>() {
            @Override
            public void onSuccess(List<Country> response) {
                // Saved as JSON; PreferenceManagerImp's getCountriesList returns an empty list,
                // never null, when nothing has been saved.
                preferenceManager.setCountriesList(response);
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                callBack.onFailure(error);
            }
        });
    }

    @Override
    public void cancelAll() {
        // Cancels through the same RestAdapter.getInstance(mContext) entry point that api() uses.
        RestAdapter.getInstance(mContext).cancelAll();
    }

    @Override
    public Configs getAppConfigurations() {
        // Parses the stored configuration again on every call; the result is null until
        // getConfigurationData has succeeded.
        Configuration configuration = preferenceManager.getConfigurationData();
        return configuration != null ? configuration.getConfigs() : null;
    }

    @Override
    public ClientConfigs getClientConfigurations() {
        Configuration configuration = preferenceManager.getConfigurationData();
        return configuration != null ? configuration.getClientConfigs() : null;
    }

    /**
     * A new list each call: callers add and remove entries.
     */
    @Override
    public List<Menu> getMenuList() {
        return preferenceManager.getMenusList();
    }

    @Override
    public List<ResourceProfile> getResourceProfiles() {
        // Null when no configuration is stored or when it has no resource profiles.
        return preferenceManager.getResourceProfile();
    }

    @Override
    public List<ContentLanguage> getContentLanguages() {
        Configuration configuration = preferenceManager.getConfigurationData();
        return configuration != null ? configuration.getContentLanguages() : null;
    }

    /**
     * Adapts AppManagerCallback to the ApiRequest.Result interface that ApiRequest expects,
     * passing both outcomes on unchanged.
     */
    private <T> ApiRequest.Result<T> result(final AppManagerCallback<T> callBack) {
        return new ApiRequest.Result<T>() {
            @Override
            public void onSuccess(T response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                callBack.onFailure(error);
            }
        };
    }

    /**
     * Every JSON request in this class goes through here; type tells ApiRequest what to parse the
     * answer into, for example LocationInfo.class or the List<Country> token.
     */
    private <T> void requestAPI(Call<JsonObject> call, Type type, AppManagerCallback<T> callBack) {
        ApiRequest.enqueue(mContext, preferenceManager, call, type, result(callBack));
    }
}
