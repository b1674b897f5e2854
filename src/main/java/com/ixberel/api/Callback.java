/*
 * Gathers callback interfaces: success and failure hooks for Kakao calls and Facebook dialogs, a
 * hook that receives a product list as JSON, and a factory that GooglePlusAPI uses to build and
 * connect its GoogleApiClient.
 */
package com.ixberel.api;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

public class Callback {
    public interface KakaoCallback {
        void onKakaoCallbackSuccess(String result);
        void onKakaoCallbackFailure(String error);
    }

    public interface GetCashProducts {
        void onSuccess(JSONObject products);
    }

    public interface FacebookDialogAction {
        void onFacebookDialogActionSuccess(String result);
        /**
         * canceled tells a dismissed login apart from a failed one: FacebookTest sees true with
         * "user canceled operation." and false with an empty message when the session closes.
         */
        void onFacebookDialogActionFailure(boolean canceled, String error);
    }

    public interface BuildGoogleApiClient {
        GoogleApiClient buildGoogleApiClient();
    }

    // these go only to the native side
    public interface Login {}
    public interface AddAuth {}
    public interface Logout {}
    public interface SignupPati {}
    public interface Unregister {}
    public interface PurchaseCashProductFailure {}
    public interface PurchaseCashProductResult {}
}
