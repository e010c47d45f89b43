/*
 * Listens for instance-ID token refreshes and, on each refresh, fetches the current token and
 * writes it only to the error log.
 */
package com.solletro.whb.Helper;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FireBaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("FIREBASE TOKEN", "Refreshed token: " + refreshedToken);
    }
}
