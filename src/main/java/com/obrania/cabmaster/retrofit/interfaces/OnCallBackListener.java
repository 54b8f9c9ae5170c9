package com.obrania.cabmaster.retrofit.interfaces;

import org.json.JSONObject;

/**
 * Receives the replies of Communication on the main thread; action is the "action" value of the
 * request that the reply answers.
 */
public interface OnCallBackListener {

    /**
     * Called only for a 2xx reply whose body parses as a JSON object.
     */
    void OnCallBackSuccess(String action, JSONObject response);

    void OnCallBackError(String action, String message);
}
