/*
 * Handles incoming GCM messages and acts only on bundles that carry a "_k" key, recording a metric
 * for it and handing the bundle to PushMessageTask.
 */
package com.eltenix.push.logic;

import android.os.Bundle;

import com.eltenix.push.utils.EventSender;
import com.eltenix.push.utils.PushMessageTask;
import com.eltenix.push.data.metrics.b;
import com.google.android.gms.gcm.GcmListenerService;

public class DTDGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data.containsKey("_k")) {
            // The "_k" value must be a decimal integer string; anything else makes parseInt throw
            // NumberFormatException before the metric or task runs.
            int messageId = Integer.parseInt(data.getString("_k"));
            EventSender.saveMetric(this, new b(messageId));
            processMessage(data);
        }
    }

    private void processMessage(Bundle message) {
        new PushMessageTask().execute(this, message);
    }

}
