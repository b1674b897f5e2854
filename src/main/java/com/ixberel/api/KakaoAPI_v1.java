package com.ixberel.api;

import android.content.Context;

// no v1 Kakao SDK is available, so the v1 flavour runs on KakaoAPI
public class KakaoAPI_v1 extends KakaoAPI {
    public KakaoAPI_v1(Context context, String clientID, String clientSecret) {
        super(context, clientID, clientSecret);
    }

    @Override
    public String getVersion() {
        return "1";
    }
}
