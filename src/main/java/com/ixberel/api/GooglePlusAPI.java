package com.ixberel.api;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GooglePlusAPI {
    GoogleApiClient _apiClient;

    public GooglePlusAPI(Callback.BuildGoogleApiClient callback) {
        if (callback != null) {
            _apiClient = callback.buildGoogleApiClient();
            _apiClient.connect();
        }
    }

    // Google+ starts no request of its own, so these results are not ours
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
