// Stand-in for Naver's in-app purchase activity. No store is reached: it answers unpaid (payment canceled),
// with no product infos and no local stored purchases, unless a test set them with the *ForTest statics.
// Every answer is reported at once, on the calling thread, through the callbacks the subclass overrides.
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;

import com.nhn.android.appstore.iap.payment.listener.LocalStoredPurchasesListener;
import com.nhn.android.appstore.iap.payment.support.PurchasedItem;
import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NIAPActivity extends Activity {
    public static final String CANCEL_CODE = "ERS100";
    public static final String CANCEL_MESSAGE = "canceled";

    private static final List<PurchasedItem> localStoredPurchases = new ArrayList<PurchasedItem>();
    private static String paymentResult;
    private static String paymentExtraValue;
    private static String productInfosResult;
    private static String errorCode;
    private static String errorMessage;

    protected PurchasesHelper purchasesHelper = new PurchasesHelper();

    /** Hands out the stand-in's local stored purchases. */
    public class PurchasesHelper {
        public void getLocalStoredPurchases(LocalStoredPurchasesListener listener) {
            if (errorCode != null) {
                listener.onError(errorCode, errorMessage);
                return;
            }
            listener.onRetrivePurchasedItem(new ArrayList<PurchasedItem>(localStoredPurchases));
        }
    }

    public void initialize(String appCode, String iapKey) {
        if (appCode == null || appCode.isEmpty()) {
            throw new IllegalArgumentException("appCode is empty");
        }
        if (iapKey == null || iapKey.isEmpty()) {
            throw new IllegalArgumentException("iapKey is empty");
        }
    }

    public void requestPayment(String productCode, int paymentPrice, String extra) {
        if (errorCode != null) {
            onError(new NIAPResult(codeJson(errorCode, errorMessage), "{}"));
        } else if (paymentResult != null) {
            NIAPResult result = new NIAPResult(paymentResult, paymentExtraValue);
            onReceivedPaymentSeq(result);
            onPaymentCompleted(result);
        } else {
            onPaymentCanceled(new NIAPResult(codeJson(CANCEL_CODE, CANCEL_MESSAGE), "{}"));
        }
    }

    public void requestProductInfos(ArrayList<String> productCodes) {
        if (errorCode != null) {
            onError(new NIAPResult(codeJson(errorCode, errorMessage), "{}"));
        } else {
            onReceivedProductInfos(new NIAPResult(productInfosResult != null ? productInfosResult : "[]", "{}"));
        }
    }

    public abstract void onReceivedProductInfos(NIAPResult result);

    public abstract void onReceivedPaymentSeq(NIAPResult result);

    public abstract void onPaymentCompleted(NIAPResult result);

    public abstract void onPaymentCanceled(NIAPResult result);

    public abstract void onReceivedLicenses(NIAPResult result);

    public abstract void onReceivedReceipt(NIAPResult result);

    public abstract void onError(NIAPResult result);

    /** Next payments complete with this result and extra value (e.g. {"signature":"..."}). */
    public static void setPaymentForTest(String resultJson, String extraValueJson) {
        paymentResult = resultJson;
        paymentExtraValue = extraValueJson;
    }

    /** Product infos answer this result instead of an empty list. */
    public static void setProductInfosForTest(String resultJson) {
        productInfosResult = resultJson;
    }

    /** Replaces the local stored purchases. */
    public static void setLocalStoredPurchasesForTest(List<PurchasedItem> items) {
        localStoredPurchases.clear();
        if (items != null) {
            localStoredPurchases.addAll(items);
        }
    }

    /** The live list of local stored purchases (PurchasedItem.removeFromLocal removes from it). */
    public static List<PurchasedItem> getLocalStoredPurchasesForTest() {
        return localStoredPurchases;
    }

    /** Every request reports this error; a null code clears it. */
    public static void setErrorForTest(String code, String message) {
        errorCode = code;
        errorMessage = message;
    }

    /** Back to the default: unpaid, no product infos, no local stored purchases, no error. */
    public static void resetForTest() {
        paymentResult = null;
        paymentExtraValue = null;
        productInfosResult = null;
        localStoredPurchases.clear();
        errorCode = null;
        errorMessage = null;
    }

    private static String codeJson(String code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message != null ? message : "").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
