// Stand-in for the Kakao SDK's session listener: told when Session.open succeeds or fails.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
