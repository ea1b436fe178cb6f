package com.evberen.ottsdk.rest.network;

import android.content.Context;

import com.evberen.ottsdk.R;
import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.managers.Status.StatusManager;
import com.evberen.ottsdk.managers.Status.StatusManagerImp;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.rest.DataHelper;
import com.evberen.ottsdk.utils.ValidatorUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The managers' request handling. HTTP 200 goes through DataHelper; other codes report (code,
 * message); a transport failure reports API_REQUEST_FAILED. The result is called every time.
 * A 401, as the HTTP code or the answer's error code, is an expired session: when the request
 * carried the session still stored, the stored session id and signed-in user are dropped and a
 * new session is made (StatusManagerImp stores it) before the result hears of the 401, so what
 * follows works signed out. Other 401s reach the result at once.
 */
public final class ApiRequest {

    public interface Result<T> {
        void onSuccess(T result);

        void onFailure(Error error);
    }

    private ApiRequest() {
    }

    /**
     * With no connectivity reports code 1 with the localized no-internet message and returns false.
     */
    public static boolean hasInternet(Context context, Result<?> result) {
        if (ValidatorUtils.hasInternet(context)) {
            return true;
        }
        Error error = new Error();
        error.setCode(1);
        error.setMessage(context.getResources().getString(R.string.error_checkinternet));
        result.onFailure(error);
        return false;
    }

    public static <T> void enqueue(final Context context, final PreferenceManager preferenceManager, Call<JsonObject> call,
                                   final Type type, final Result<T> result) {
        if (!hasInternet(context, result)) {
            return;
        }
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                final Object answer = response.code() == 200
                        ? DataHelper.getInstance(context).parse(String.valueOf(response.body()), type)
                        : new Error(response.code(), response.message());
                String sessionId = response.raw().request().header(RestAdapter.HEADER_SESSION_ID);
                if (!(answer instanceof Error) || ((Error) answer).getCode() != 401
                        || sessionId == null || !sessionId.equals(preferenceManager.getSessionId())) {
                    deliver(answer, result);
                    return;
                }
                preferenceManager.setSessionId(null);
                preferenceManager.setLoggedInUser(null);
                new StatusManagerImp(context, preferenceManager).generateSession(new StatusManager.StatusCallback<SessionInfo>() {
                    @Override
                    public void onSuccess(SessionInfo info) {
                        deliver(answer, result);
                    }

                    @Override
                    public void onFailure(Error error) {
                        deliver(answer, result);
                    }
                });
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                result.onFailure(new Error(Constants.API_REQUEST_FAILED, t.getMessage()));
            }
        });
    }

    private static <T> void deliver(Object answer, Result<T> result) {
        if (answer instanceof Error) result.onFailure((Error) answer); else result.onSuccess((T) answer);
    }
}
