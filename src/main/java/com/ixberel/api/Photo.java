package com.ixberel.api;

import android.content.Intent;

public class Photo {
    // nothing starts a Pati photo request, so no result or permission answer is ours
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
