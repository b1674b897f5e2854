// Stand-in for the Kakao SDK's user management: no Kakao service here; requestMe answers at once
// from KakaoStandIn (the account's profile, or the outcome a test set).
package com.kakao.usermgmt;

import com.kakao.auth.KakaoStandIn;
import com.kakao.usermgmt.callback.MeResponseCallback;

public class UserManagement {
    public static void requestMe(MeResponseCallback callback) {
        KakaoStandIn.Outcome outcome = KakaoStandIn.outcomeFor(KakaoStandIn.Request.ME);
        if (outcome == KakaoStandIn.Outcome.SUCCESS) {
            callback.onSuccess(KakaoStandIn.getUserProfile());
        } else {
            KakaoStandIn.answerFailure(callback, outcome);
        }
    }
}
