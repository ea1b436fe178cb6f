/*
 * Requests a new server session and stores it in preferences, reporting the outcome through a
 * StatusCallback. generateSession first checks connectivity, then resets the shared RestAdapter
 * client and builds the session call from values held in PreferenceManager. It enqueues the call
 * asynchronously, so results arrive later on Retrofit's callback. On success it saves the session
 * before notifying the caller. requestAPI is a generic enqueue helper that hands successful bodies
 * to DataHelper for parsing.
 */
package com.evberen.ottsdk.managers.Status;

import android.content.Context;

import com.google.gson.Gson;
import com.evberen.ottsdk.R;
import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.rest.DataHelper;
import com.evberen.ottsdk.rest.api.StatusClientAPI;
import com.evberen.ottsdk.rest.network.RestAdapter;
import com.evberen.ottsdk.utils.OttLog;
import com.evberen.ottsdk.utils.ValidatorUtils;

import retrofit2.Call;
import retrofit2.Response;

//****************************************************************************************************************
//*   Description :   Manager class for session generation                                                        *
//****************************************************************************************************************
public class StatusManagerImp implements StatusManager {
    String TAG =  StatusManagerImp.class.getSimpleName();
    private Context mContext;
    private PreferenceManager preferenceManager;

    public StatusManagerImp(Context context, PreferenceManager prefMgs){
        mContext = context;
        preferenceManager = prefMgs;

    }

    @Override
    public void generateSession(StatusCallback<SessionInfo> cb) {
        OttLog.error(TAG, "deviceType : "+ Integer.toString(preferenceManager.getYuppDeviceId()));
        // Without connectivity the callback fails at once, on the caller's thread, with code 1 and
        // a localized message, and no request is built.
        if (ValidatorUtils.hasInternet(mContext) == false) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(mContext.getResources().getString(R.string.error_checkinternet));
            cb.onFailure(error);
            return;
        }

        // Caching is switched off and the client is reset before getApiClient() is read, so the
        // service is created from the client in that state.
        RestAdapter.enableCache(false);
        RestAdapter.getInstance(mContext).resetClient();
        StatusClientAPI apiService = RestAdapter.getInstance(mContext).getApiClient().create(StatusClientAPI.class);

        // The argument order must match StatusClientAPI.getSession: unique id, numeric device id
        // as text, tenant code, subtype, product, language.
        Call<SessionInfo> call = apiService.getSession(preferenceManager.getDeviceUniqueId(),
                Integer.toString(preferenceManager.getYuppDeviceId()), preferenceManager.getTenantCode(),
                preferenceManager.getDeviceSubType(), Constants.PRODUCT, preferenceManager.getDisplayLanguage());

        OttLog.error(TAG, "Reqeust session : "+call.request().url());

        call.enqueue(new retrofit2.Callback<SessionInfo>() {
            @Override
            public void onResponse(Call<SessionInfo> call, Response<SessionInfo> response) {
                // Only an exact 200 counts as success; a 204 or a 3xx reaches onFailure carrying
                // the HTTP code and message.
                if (response.code() == 200) {
                    OttLog.error(TAG, "generate session : "+response.code());
                    OttLog.error(TAG, "generate session : "+response.toString());
                    SessionInfo info = response.body();
                    // The whole SessionInfo is stored as Gson JSON and the session id separately,
                    // both before onSuccess, so code run from the callback already reads the new
                    // session.
                    preferenceManager.setSessionInfo(new Gson().toJson(info));
                    preferenceManager.setSessionId(info.getSession().getSessionId());
                    OttLog.error(TAG, "generate session : "+preferenceManager.toString());
                    cb.onSuccess(response.body());
                } else {
                    cb.onFailure(new Error(response.code(), response.message()));
                    return;
                }
            }

            @Override
            public void onFailure(Call<SessionInfo> call, Throwable t) {
                // Transport errors, such as a timeout, become Constants.API_REQUEST_FAILED with
                // the throwable's message.
                cb.onFailure(new Error(Constants.API_REQUEST_FAILED, t.getMessage()));
            }
        });

    }



    /**
     * T is the raw response body type and U the type the callback receives. On a 200, the body's
     * toString() and responseType go to DataHelper, which produces the typed result for cb. A 401
     * and transport failures reach no callback, and any other code calls onFailure.
     */
    private <U, T>void requestAPI(Call<T> call, final ResponseType responseType,final StatusCallback<U> cb){
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.code() == 200) {
                    DataHelper.getInstance(mContext).getStatusManagerResponseData(response.body().toString(),responseType, cb);
                } else if (response.code() == 401) {
                    // unauthorized responses are not reported to the callback
                } else {
                    cb.onFailure(new Error(response.code(), response.message()));
                    return;
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {

            }
        });
    }

}
