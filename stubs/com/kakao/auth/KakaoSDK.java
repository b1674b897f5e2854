// Stand-in for the Kakao SDK's entry point: no Kakao service here; init only keeps the adapter.
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    /** Test-facing: the adapter the last init kept, or null. */
    public static KakaoAdapter getAdapter() {
        return adapter;
    }

    static void reset() {
        adapter = null;
    }
}
