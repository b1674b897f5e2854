// Stand-in for the Kakao SDK's API callback: a response callback that also hears of a closed
// session and of a user not signed up to the game. A failure nobody overrides is dropped.
package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class ApiResponseCallback<T> extends ResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    @Override
    public void onFailure(ErrorResult errorResult) {
    }
}
