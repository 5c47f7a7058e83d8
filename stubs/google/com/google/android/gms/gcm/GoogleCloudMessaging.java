// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, which no registry
// serves). DTDRegistrationIntentService only checks by name that the class is present.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
