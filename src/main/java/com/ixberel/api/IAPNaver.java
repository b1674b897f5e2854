/*
 * Turns the result of an IAPNaverActivity run into a call on the PatiFriends interface object,
 * picking the call by the method name the result intent carries.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivivo.platform.PatiFriends;
import com.mivivo.platform.PatiFriendsInterface;

import org.json.JSONObject;

public class IAPNaver {
    /**
     * Results are handled only when they come back under this request code.
     */
    public static final int REQUEST_NAVER_IAP = 90002;

    private static IAPNaver _instance;

    /**
     * Each call replaces the held instance; getInstance returns null before the first.
     */
    public static boolean createInstance(Context context) {
        _instance = new IAPNaver();
        return true;
    }

    public static IAPNaver getInstance() {
        return _instance;
    }

    // results of IAPNaverActivity; the intent carries the method it ran
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing intent ends handling here, so no callback fires for that run.
        if (requestCode != REQUEST_NAVER_IAP || data == null) {
            return;
        }
        boolean ok = resultCode == Activity.RESULT_OK;
        // On RESULT_ERROR the two error extras are packed into JSON, so codes "E1" and "bad" give
        // {"errorCode":"E1","errorMessage":"bad"}; any other result code passes the result extra
        // on as is.
        String result = resultCode == IAPNaverActivity.RESULT_ERROR
                ? "{\"errorCode\":" + JSONObject.quote(data.getStringExtra("errorCode"))
                    + ",\"errorMessage\":" + JSONObject.quote(data.getStringExtra("errorMessage")) + "}"
                : data.getStringExtra("result");
        String method = data.getStringExtra("method");
        PatiFriendsInterface iface = PatiFriends.getInstance().getInterfaceObj();
        // A method name matching none of the three branches gets no callback.
        if (IAPNaverActivity.METHOD_REQUEST_PAYMENT.equals(method)) {
            // a payment whose signature was checked and failed is not a success
            iface.onPurchaseItemResultNaver(ok && data.getBooleanExtra("signatureVerified", true),
                    result, data.getStringExtra("signature"));
        } else if (IAPNaverActivity.METHOD_GET_LOCAL_STORED_PURCHASES.equals(method)) {
            // A failed lookup reports an empty JSON array rather than the error text; the product
            // list below does the same.
            iface.onNaverLocalStoredPurchases(ok ? result : "[]");
        } else if (IAPNaverActivity.METHOD_REQUEST_PRODUCT_INFOS.equals(method)) {
            iface.onProductList(ok ? result : "[]");
        }
    }
}
