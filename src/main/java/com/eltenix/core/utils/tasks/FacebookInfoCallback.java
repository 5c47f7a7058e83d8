/*
 * Receives the profile JSON fetched from the Facebook Graph API.
 */
package com.eltenix.core.utils.tasks;

import org.json.JSONObject;

public interface FacebookInfoCallback {
    void onInfoReceived(JSONObject result);
}
