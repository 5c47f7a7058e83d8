/*
 * Fetches the current Facebook user's profile from the Graph API and hands the parsed JSON to a
 * callback. The Facebook SDK is reached only through reflection, so this code compiles and runs
 * without it. If the SDK is absent or there is no current token, the exception is swallowed, no
 * request is sent and the callback is never invoked.
 */
package com.eltenix.core.utils.tasks;

import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.log.CoreLog;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class FacebookInfoLoader {
    private static FacebookInfoLoader instance;

    public static FacebookInfoLoader getInstance() {
        // The single instance is created lazily on first use.
        if (instance == null) instance = new FacebookInfoLoader();
        return instance;
    }

    public void requestUserInfo(final FacebookInfoCallback callback) {
        try {
            Class<?> accessTokenClass = Class.forName("com.facebook.AccessToken");
            Method getCurrentAccessToken = accessTokenClass.getMethod("getCurrentAccessToken");
            Object accessToken = getCurrentAccessToken.invoke(null);
            Class<?> accessTokenResultClass = accessToken.getClass();
            String userId = (String) accessTokenResultClass.getMethod("getUserId").invoke(accessToken);
            String token = (String) accessTokenResultClass.getMethod("getToken").invoke(accessToken);

            // The user id and token read from the SDK's AccessToken form the request path and
            // query.
            Request request = new Request("https://graph.facebook.com/v2.7/" + userId + "/?access_token=" + token);
            new CoreAsyncTask(new OnRequestSend() {
                @Override
                public void OnSend(Response response) {
                    try {
                        // Runs when the async request completes. A body that cannot be parsed as
                        // JSON is logged and the callback is skipped.
                        callback.onInfoReceived(new JSONObject(response.getResponseMessage()));
                    } catch (Exception e) {
                        CoreLog.e("ElteNix", e.toString());
                    }
                }
            }).execute(request);
        } catch (Exception ignore) {
        }
    }
}
