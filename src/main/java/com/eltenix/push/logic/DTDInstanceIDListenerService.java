package com.eltenix.push.logic;

import android.content.Intent;

import com.eltenix.core.utils.log.CoreLog;
import com.google.android.gms.iid.InstanceIDListenerService;

public class DTDInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is updated; starts the registration service.
     */
    @Override
    public void onTokenRefresh() {
        // GCM token refresh is delegated to DTDRegistrationIntentService, which fetches and
        // registers the new token.
        CoreLog.i("ElteNix", "Push token has refreshed.");
        // Fetch updated Instance ID token and notify our server.
        Intent intent = new Intent(this, DTDRegistrationIntentService.class);
        startService(intent);
    }

}
