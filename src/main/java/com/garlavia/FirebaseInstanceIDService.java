/*
 * Forwards each Firebase token refresh to FirebaseController, which registers the new token with
 * the backend.
 */
package com.garlavia;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseController.updateToken();
    }
}
