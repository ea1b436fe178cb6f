package com.evberen.ottsdk.managers.Status;

import com.evberen.ottsdk.model.SessionInfo;

/**
 * Session handling: generateSession asks get/token for a new session and stores it.
 */
public interface StatusManager {

    void generateSession(StatusCallback<SessionInfo> cb);

    interface StatusCallback<T> {
        void onSuccess(T response);

        void onFailure(com.evberen.ottsdk.model.Error error);
    }
}
