// Stand-in for the Kakao SDK's KakaoTalk callback: an API callback that also hears of a user
// without KakaoTalk.
package com.kakao.kakaotalk.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class TalkResponseCallback<T> extends ApiResponseCallback<T> {
    public abstract void onNotKakaoTalkUser();
}
