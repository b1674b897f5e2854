package com.mivivo.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridges the Play in-app billing service for the game. Binding is asynchronous, so every billing
 * call fails until onServiceConnected has run.
 */
public class PurchaseGoogle implements ServiceConnection
{
	static private final String TAG = "PurchaseGoogle";
	static private final int API_VERSION = 3; /// in app billing version specified
	private Activity mMainActivity;
	/**
	 * Static, so it is shared by all instances. Any instance's connection callback sets it, and it
	 * goes back to null on disconnect.
	 */
	static private IInAppBillingService mService = null; /// Google In App Billing Service API, Communicates with Google Play
	/**
	 * These match Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0), which
	 * onRequestPaymentResult switches on.
	 */
	static private final int ACTIVITY_RESULT_OK		 = -1;
	static private final int ACTIVITY_RESULT_CANCELED = 0;
	
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    
    /**
     * Returned if the requested product identifier wasn't available as a product for purchase.
     */    
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    
    /**
     * Returned if the API was incorrectly called -- for example, if the package name
     * provided didn't belong to the calling app, or the product identifier wasn't
     * understood by the Play Store.
     */    
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    
    /**
     * Returned when Google Play encounters an error that it cannot recover from.
     */
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    
    /**
     * Returned if the request can't be fulfilled because the user already owns
     * the requested product and that product can only be purchased once.
     */
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    
    /**
     * Returned if the request can't be fulfilled because the user requested to
     * consume an item that wasn't already purchased.
     */
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;    
		
    /**
     * Returned if the user pressed back or canceled a dialog.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
	
	public PurchaseGoogle(Activity mainActivity)
	{
		mMainActivity =mainActivity;
		try
		{
				Intent serviceIntent =new Intent("com.android.vending.billing.InAppBillingService.BIND");
				// Pinning the package makes the bind intent explicit, so only the Play Store's
				// billing service can answer it.
				serviceIntent.setPackage("com.android.vending");
				mMainActivity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
		}
		catch(SecurityException e)
		{
			Log.e(TAG, "Security exception: " +e);
		}        
	}
	
	public void destroy()
	{
		try
		{
			// unbindService throws IllegalArgumentException when nothing is bound. mService is not
			// cleared here.
			mMainActivity.unbindService(this);
		}
		catch(IllegalArgumentException e)
		{
			/// service was not connected
		}
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) 
	{
        Log.i(TAG, "Billing service connected");
        mService =IInAppBillingService.Stub.asInterface(service);
	}
	
	public void onServiceDisconnected(ComponentName name)
	{
        Log.w(TAG, "Billing service disconnected");
        mService =null;		
	}
	
	public boolean isBillingSupported()
	{
        boolean ret =false;
        try
        {
        	// If mService is still null, the NullPointerException is caught below and the method
        	// reports false.
        	int errorCode =mService.isBillingSupported(API_VERSION, mMainActivity.getPackageName(), "inapp");
        	if(errorCode ==0) /// BILLING_RESPONCE_RESULT_OK
        	{
        		ret =true;
        	}
        }
        catch (Exception e) 
        {
			e.printStackTrace();
		}
        return ret;
	}
	
	public void purchaseItem(int requestCode, String itemName, String developerPayload)
	{
        // Returns silently when not connected. Neither this nor any failure below reaches the
        // interface object, and failures are only printed.
        if (mService == null) return;
        try
        {
        	if(isBillingSupported())
        	{
        		Bundle buyIntentBundle =mService.getBuyIntent(API_VERSION, mMainActivity.getPackageName(), itemName, "inapp", developerPayload); /// IAP api version 3, current activity package name, item id, product type(inapp/subs), developer specified metadata ; same metadata will be returned upon completion of purchase.
        		int responseCode =buyIntentBundle.getInt("RESPONSE_CODE");
        		
        		if(responseCode !=0) 
        			throw new Exception("getBuyIntent() failed: " +String.valueOf(responseCode));
        		
            	PendingIntent pendingIntent =buyIntentBundle.getParcelable("BUY_INTENT");
            	// The result arrives in the activity's onActivityResult with requestCode, and must
            	// be handed to onRequestPaymentResult.
            	mMainActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0,0,0);
        	}
        	else
        		throw new Exception("billing service is not supported");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }		
	}
	
	/**
	 * data must not be null. Every path reports exactly one onPurchaseItemResultGoogleApple call.
	 */
	public void onRequestPaymentResult(int resultCode, Intent data)
	{
		PatiFriendsInterface interfaceObj =PatiFriends.getInstance().getInterfaceObj();
		int responseCode;
		
		Bundle bundle =data.getExtras();
		if (bundle == null)
		{
			interfaceObj.onPurchaseItemResultGoogleApple(false, "null data in IAB result", null);
		}
		else
		{
			// Bundle.getInt returns 0 for a missing key, so an absent RESPONSE_CODE counts as
			// success.
			responseCode =bundle.getInt("RESPONSE_CODE");

	        switch (resultCode)
	        {
	        case ACTIVITY_RESULT_OK:
	        	if(responseCode !=0)
	        	{
	        		interfaceObj.onPurchaseItemResultGoogleApple(false, Integer.toString(responseCode), null);
	        	}
	        	else
	        	{
	        		String purchaseData =data.getStringExtra("INAPP_PURCHASE_DATA");
	        		String dataSignature =data.getStringExtra("INAPP_DATA_SIGNATURE");
	        		
	        		if(purchaseData !=null && dataSignature !=null)
	        		{
	        			/// the result is passed as one-element arrays
	        			JSONArray jDataArray =new JSONArray();
	        			jDataArray.put(purchaseData);

	        			JSONArray jSignatureArray =new JSONArray();
	        			jSignatureArray.put(dataSignature);
	        			// Wrapping in arrays, e.g. ["{...}"], keeps the same shape that
	        			// proceedDelayedPurchases sends with many entries.
	        			interfaceObj.onPurchaseItemResultGoogleApple(true, jDataArray.toString(), jSignatureArray.toString());
	        		}
	        		else
	        			interfaceObj.onPurchaseItemResultGoogleApple(false, "IAB returned null purchaseData or dataSignature", null);
	        	}
		        break;
		        
	        case ACTIVITY_RESULT_CANCELED:
	        	interfaceObj.onPurchaseItemResultGoogleApple(false, "IAB purchase canceled", null);
	        	break;

	        default:

	        	interfaceObj.onPurchaseItemResultGoogleApple(false, "IAB unknown purchase result code : " + resultCode, null);
	        }
		}
	}

	public void requestProductList(String productIDs)
	{
		PatiFriendsInterface interfaceObj =PatiFriends.getInstance().getInterfaceObj();
		// The split does not trim, so "a, b" yields "a" and " b". An empty string yields one empty
		// id.
		ArrayList<String> itemIDList =new ArrayList<String>(Arrays.asList(productIDs.split(",")));
		Bundle packageBundle =new Bundle();
		packageBundle.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>)itemIDList);
		
		try
		{
			int responseCode;
			// Any failure, including an unbound service, still reports an empty array, so
			// onProductList always gets one call.
			Bundle itemDetails =mService.getSkuDetails(API_VERSION, mMainActivity.getPackageName(), "inapp", packageBundle);
			
			responseCode =itemDetails.getInt("RESPONSE_CODE");
			
			if(responseCode ==0 && itemDetails.containsKey("DETAILS_LIST"))
			{
				ArrayList<String> detailsList =itemDetails.getStringArrayList("DETAILS_LIST");
				JSONArray jResultArray =new JSONArray();
				
				for (String detailString : detailsList)
				{
					// One malformed detail string throws and turns the whole result into an empty
					// array.
					JSONObject jDetail =new JSONObject(detailString);
					jResultArray.put(jDetail);
				}
				
				interfaceObj.onProductList(jResultArray.toString());
			}
			else
				interfaceObj.onProductList(new JSONArray().toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			interfaceObj.onProductList(new JSONArray().toString());
		}
		
	}
	
	/***
	 * Collects all owned, not yet consumed purchases page by page and reports them in one result.
	 */
	public void proceedDelayedPurchases()
	{
		ArrayList<String> totalDataList =new ArrayList<String>();
		ArrayList<String> totalSignatureList =new ArrayList<String>();
		// A null token asks for the first page. Later pages are requested with the token returned
		// by the previous one.
		String sequentialOwnedToken =null;
		
		while(true)
		{
			Bundle ownedItems;
			try
			{
				ownedItems =mService.getPurchases(API_VERSION, mMainActivity.getPackageName(), "inapp", sequentialOwnedToken);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				break;
			}
			int responseCode =ownedItems.getInt("RESPONSE_CODE");
			
			if(responseCode ==0 && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST"))
			{
				ArrayList<String> purchaseDataList =ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList =ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				
				/// copy
				totalDataList.addAll(purchaseDataList);
				// Both lists grow by one page at a time, so entry i of the data list stays paired
				// with entry i of the signatures.
				totalSignatureList.addAll(signatureList);
				
				sequentialOwnedToken =ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				if(TextUtils.isEmpty(sequentialOwnedToken))
					break;
			}
			else
				break;
		}

		// If a later page fails, the pages already gathered are still reported. Nothing at all is
		// reported when there are no purchases.
		if(totalDataList.isEmpty() ==false)
		{
			JSONArray jDataArray =new JSONArray(totalDataList);
			JSONArray jSignatureArray =new JSONArray(totalSignatureList);
			PatiFriendsInterface interfaceObj =PatiFriends.getInstance().getInterfaceObj();
			interfaceObj.onPurchaseItemResultGoogleApple(true, jDataArray.toString(), jSignatureArray.toString());
		}
	}
	
	public void purchaseConfirm(String delimitedTokensString)
	{
		/// "token1;token2;token3" means token1, token2, token3
		String[] tokens =delimitedTokensString.split(";");
		
		// Each token is consumed on its own, so one failure does not stop the rest. The consume
		// response code is not checked.
		for(String token :tokens)
		{
			try
			{
				mService.consumePurchase(API_VERSION, mMainActivity.getPackageName(), token);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
