/*
 * Runs one in-app purchase operation per launch: it reads the app code, IAP key and optional
 * public key from the launching Intent, calls initialize, then dispatches on the "method" extra.
 * Each store callback or local-purchase listener ends the activity by adding extras to that same
 * Intent and calling setResult. Success data carries "result", plus "signature" when one is found,
 * plus "signatureVerified" when a public key is present; failures use RESULT_ERROR with
 * "errorCode" and "errorMessage".
 */
package com.ixberel.api;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.payment.listener.LocalStoredPurchasesListener;
import com.nhn.android.appstore.iap.payment.support.PurchasedItem;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.util.AppstoreSecurity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPNaverActivity extends NIAPActivity {
	public static final String TAG = "NIAP";
    /**
     * Custom result code alongside Activity.RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_ERROR = 1;

	/**
	 * Values matched against the "method" extra in callMethodWithIntent.
	 */
	public static final String METHOD_REQUEST_PRODUCT_INFOS = "requestProductInfos";
	public static final String METHOD_REQUEST_PAYMENT = "requestPayment";
	public static final String METHOD_GET_LOCAL_STORED_PURCHASES = "getLocalStoredPurchases";
	public static final String METHOD_REMOVE_LOCAL_STORED_PURCHASE = "removeLocalStoredPurchase";

	// NIAP 통신용 파라미터
	private String appCode;
	private String iapKey;

	// 서명 검증용
	private String publicKey;

    /**
     * Dispatch runs only if initialize returns without throwing; any exception from either becomes
     * an ERS999 error result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	Intent intent = getIntent();
    	appCode = intent.getStringExtra("appCode");
    	iapKey = intent.getStringExtra("iapKey");
    	publicKey = intent.getStringExtra("publicKey");

    	Log.e(TAG, "appCode : " + appCode);
    	try {
    		Log.e(TAG, "niap");
			initialize(appCode, iapKey);
			Log.e(TAG, "niap");
			callMethodWithIntent(intent);
		} catch (Exception e) {
	    	Log.e(TAG, "Exception occured while processing intent " + intent.toString());
			Log.e(TAG, e.getMessage());
			finishActivityWithError("ERS999", e.getMessage());
		}
    }

    private void callMethodWithIntent(Intent intent) {
    	String method = intent.getStringExtra("method");
    	if(METHOD_REQUEST_PAYMENT.equals(method)) {
    		requestPaymentWithIntent(intent);
    	} else if(METHOD_REQUEST_PRODUCT_INFOS.equals(method)) {
    		requestProductInfosWithIntent(intent);
    	} else if(METHOD_GET_LOCAL_STORED_PURCHASES.equals(method)) {
    		getLocalStoredPurchases();
    	} else if(METHOD_REMOVE_LOCAL_STORED_PURCHASE.equals(method)) {
    		removeLocalStoredPurchase(intent);
    	} else {
    		// A missing or unrecognised method lands here, and onCreate reports it as ERS999 with
    		// this message.
    		throw new IllegalArgumentException("Invalid intent method: " + method);
    	}
    }

	private void requestPaymentWithIntent(Intent intent) {
		String productCode = intent.getStringExtra("productCode");
		// A missing price extra is passed on as 0.
		int paymentPrice = intent.getIntExtra("paymentPrice", 0);
		String extra = intent.getStringExtra("extra");
		requestPayment(productCode, paymentPrice, extra);
	}

	private void requestProductInfosWithIntent(Intent intent) {
		String[] productCodes = intent.getStringArrayExtra("productCodes");
		// If the "productCodes" extra is absent, Arrays.asList throws and onCreate reports ERS999.
		requestProductInfos(new ArrayList<String>(Arrays.asList(productCodes)));
	}

	private void getLocalStoredPurchases() {
		// purchasesHelper is inherited from NIAPActivity; the activity finishes from the listener,
		// not from this method.
		purchasesHelper.getLocalStoredPurchases(new LocalStoredPurchasesListener() {
			public void onRetrivePurchasedItem(java.util.List<PurchasedItem> purchasedItemList) {
				finishActivityWithPurchasedItems(purchasedItemList);
			};
			public void onError(String code, String message) {
				finishActivityWithError(code, message);
			}
		});
	}

	private void removeLocalStoredPurchase(Intent intent) {
		// Declared final so the anonymous listener below can capture it.
		final String paymentSeq = intent.getStringExtra("paymentSeq");

		purchasesHelper.getLocalStoredPurchases(new LocalStoredPurchasesListener() {
			@Override
			public void onRetrivePurchasedItem(List<PurchasedItem> purchasedItemList) {
				// Removes only the first item whose payment sequence matches; if none matches,
				// nothing is removed.
				for(PurchasedItem each : purchasedItemList) {
					if(each.getPaymentSeq().equals(paymentSeq)) {
						each.removeFromLocal();
						break;
					}
				}
				// finish is called without setResult, so the caller gets the default
				// RESULT_CANCELED whether or not an item was removed.
				finish();
			}
			@Override
			public void onError(String code, String message) {
				Log.e(TAG, "error getting local stored purchases: " + code + "," + message);
				finish();
			}
		});
	}

	@Override
	public void onReceivedProductInfos(NIAPResult result) {
		printResult("call onReceivedProductInfos", result);
		finishActivityWithResult(RESULT_OK, result);
	}

	/**
	 * Does not finish the activity, so the caller gets no result from this callback.
	 */
	@Override
	public void onReceivedPaymentSeq(NIAPResult result) {
		printResult("call onReceivedPaymentSeq", result);
	}

	@Override
	public void onPaymentCompleted(NIAPResult result) {
		printResult("call onPaymentCompleted", result);
		finishActivityWithResult(RESULT_OK, result);
	}

	@Override
	public void onPaymentCanceled(NIAPResult result) {
		printResult("call onPaymentCanceled", result);
		finishActivityWithResult(RESULT_CANCELED, result);
	}

	@Override
	public void onReceivedLicenses(NIAPResult result) {
		printResult("call onReceivedLicenses", result);
		finishActivityWithResult(RESULT_OK, result);
	}

	@Override
	public void onReceivedReceipt(NIAPResult result) {
		printResult("call onReceivedReceipt", result);
		finishActivityWithResult(RESULT_OK, result);
	}

	@Override
	public void onError(NIAPResult result) {
		printErrorResult(result);
		finishActivityWithError(result);
	}

	private void printResult(String tag, NIAPResult result) {
	}

	private void printErrorResult(NIAPResult result) {
	}

	/**
	 * Reuses the launching Intent as the result data, so the caller also gets back every extra it
	 * sent, including the keys.
	 */
	private void finishActivityWithResult(int resultCode, NIAPResult result) {
		Intent data = getIntent();
		data.putExtra("result", result.getResult());
		String signature = fetchSignatureFromResult(result);
		if(signature != null) {
			data.putExtra("signature", signature);
		}

		// signatureVerified is added only when a non-empty public key was supplied.
		if(isSignatureVerificationEnabled()) {
			data.putExtra("signatureVerified", verifySignature(result));
		}

		setResult(resultCode, data);
		finish();
	}

	private boolean isSignatureVerificationEnabled() {
		return !TextUtils.isEmpty(publicKey);
	}

	/**
	 * Returns null when the extra value is null, is not JSON, or has no "signature" key; parse
	 * errors are swallowed.
	 */
	private static String fetchSignatureFromResult(NIAPResult result) {
    	String signature = null;
    	if(result.getExtraValue() != null) {
    		try {
    		signature = new JSONObject(result.getExtraValue()).getString("signature");
    		} catch(Exception e) {
    		}
    	}
    	return signature;
	}

	/**
	 * Builds a JSON array with one object per stored purchase, e.g. two items give
	 * "[{result,signature,...},{...}]", and an empty list gives "[]" with RESULT_OK. A JSON
	 * failure falls back to ERS999.
	 */
	protected void finishActivityWithPurchasedItems(List<PurchasedItem> purchasedItemList) {
		try {
			JSONArray payments = new JSONArray();
			for(PurchasedItem each : purchasedItemList) {
				String signedData = each.getPurchaseResult();
				String signature = each.getSignature();

				JSONObject payment = new JSONObject();
				payment.put("result", signedData);
				payment.put("signature", signature);

				if(isSignatureVerificationEnabled()) {
					// Each item is checked against its own purchase result and signature, not
					// against the activity's NIAPResult.
					boolean signatureVerified = AppstoreSecurity.verify(publicKey, signedData, signature);
					payment.put("signatureVerified", signatureVerified);
				}

				payments.put(payment);
			}
			Intent data = getIntent();
			data.putExtra("result", payments.toString());
			setResult(RESULT_OK, data);
			finish();
		} catch(Exception e) {
			finishActivityWithError("ERS999", e.getMessage());
		}
	}

	/**
	 * Expects the result text to be a JSON object with "code" and "message". If it does not parse
	 * or either key is missing, it reports ERS999 with the exception's message instead.
	 */
	private void finishActivityWithError(NIAPResult result) {
		String code = null;
		String message = null;

		try {
			JSONObject resultJson = new JSONObject(result.getResult());
			code = resultJson.getString("code");
			message = resultJson.getString("message");
		}
		catch(Exception e) {
			code = "ERS999";
			message = e.getMessage();
		}
		finishActivityWithError(code, message);
	}

	private void finishActivityWithError(String code, String message) {
		Intent data = getIntent();
		data.putExtra("errorCode", code);
		data.putExtra("errorMessage", message);
		setResult(RESULT_ERROR, data);
		finish();
	}

	/**
	 * Returns false for an empty public key, an empty signature or a JSONException; only a
	 * successful AppstoreSecurity.verify returns true.
	 */
	private boolean verifySignature(NIAPResult result) {
		boolean verified = false;
    	try
    	{
    		if(TextUtils.isEmpty(publicKey)) {
    			Log.e(TAG, "empty public key");
    		}
    		else {
    			String signedData = result.getResult();
    			String signature = new JSONObject(result.getExtraValue()).getString("signature");
    			if(TextUtils.isEmpty(signature)) {
    				Log.e(TAG, "empty signature data");
    			}
    			else {
	    			verified = AppstoreSecurity.verify(publicKey, signedData, signature);
    			}
    		}
    	}
    	catch (JSONException e)
    	{
    		Log.e(TAG, "json parsing error: " + e.getMessage());
    	}
    	return verified;
	}
}
