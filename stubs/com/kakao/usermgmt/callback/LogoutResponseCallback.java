// Stand-in for the Kakao SDK's logout callback: the logout completed, or failed.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();

    public abstract void onFailure(ErrorResult errorResult);
}
