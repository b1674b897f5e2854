/*
 * Bridges the game to Android services through one shared instance that the constructor publishes.
 * It covers device and account info, contacts, photos, local alarms, location, messaging,
 * purchases, wake locks and the Google Play Games calls. Photo picking runs as a chain of activity
 * requests (pick or capture, then crop) whose results must be routed back through
 * filterActivityResult. That method finishes each request and reports to the game through the
 * PatiFriendsInterface callback object set with setInterfaceObj. Local notification serials are
 * kept in the "PatiPlatform" preferences so alarms from earlier runs can still be cancelled.
 */
package com.mivivo.platform;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.ixberel.ilovepasta4gsp.MainActivity;
import com.ixberel.ilovepasta4gsp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single live instance in msInstance; getInstance returns null until the constructor has
 * run, and a later construction replaces it.
 */
public class PatiFriends {
	protected static PatiFriends msInstance = null;
	static public PatiFriends getInstance() { return msInstance; }
	
	protected int mGameCode;
	protected MainActivity mMainActivity;
	protected GLSurfaceView mGlView;
	protected PatiFriendsInterface mInterfaceObj;
	/**
	 * Highest serial already cancelled by removeAllLocalNoti; serials above it up to mLocalNotiSN
	 * may still have alarms pending.
	 */
	protected int mLastLocalNotiSN = 0;
	/**
	 * Serial of the most recently scheduled alarm, also used as its PendingIntent request code.
	 */
	protected int mLocalNotiSN = 0;
	protected JSONObject intentData;
	protected SharedPreferences mPreferences;
	
	
	/**
	 * Request codes must stay distinct, because filterActivityResult routes each activity result
	 * by this value alone.
	 */
	private static final int REQUEST_SELECT_PHOTO = 1001;
	private static final int REQUEST_TAKE_PHOTO = 1002;
	private static final int REQUEST_CROP_IMAGE = 1003;
	private static final int REQUEST_PURCHASE_ITEM = 1004;
	private static final int REQUEST_SEND_MMS = 1005;
	
	private static final int GOOGLE_REQUEST_PAYMENT = 1009;
	public static int googlePlayQuestActivityId = 10001;
	public static int googlePlayAchievementActivityId = 10002;


	/**
	 * After this call, purchaseConfirm and proceedDelayedPurchases do nothing, since both check
	 * the purchase helper for null.
	 */
	public void destroy() {
		if (mPurchaseGoogle != null) {
			mPurchaseGoogle.destroy();
			mPurchaseGoogle = null;
		}
	}
	
	public PatiFriendsInterface getInterfaceObj() {
		return mInterfaceObj;
	}
	
	public void setInterfaceObj(PatiFriendsInterface obj) {
		mInterfaceObj = obj;
	}

	public String getPackageName() {
		return mMainActivity.getPackageName();
	}
	
	public Activity getMainActivity() {
		return mMainActivity;
	}
	
	/**
	 * Returns the first device account whose name matches the email pattern, or "" when no account
	 * matches or there are none.
	 */
	public String getEmailAddress(){
		String email = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(getMainActivity().getApplicationContext()).getAccounts();
		for (Account account : accounts) {
		    if (emailPattern.matcher(account.name).matches()) {
		        email = account.name;
		        return email;
		    }
		}
		return email;
	}
	
	public String getOSVersion() {
		return "Android" + android.os.Build.VERSION.RELEASE;
	}
	
	public String getDeviceModel() {
		return android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL;
	}

	public String getDeviceId() {
		return "";
	}
	
	public String getPhoneNumber() {
		return "";
	}
	
	public String getSimCountry() {
		return "";
	}
	
	public String getNetworkOperatorName() {
		return "";
	}
	
		
	public String getNetworkOperator() {
		return "";
	}
	
	public String getSimOperatorName() {
		return "";
	}
	
	public String getSimOperator() {
		return "";
	}
	
	
	/**
	 * Throws NameNotFoundException if the package manager cannot resolve this app's own package
	 * name.
	 */
	public String getCurrentAppVersion() throws PackageManager.NameNotFoundException {
		Context context = getMainActivity().getApplicationContext();
		final PackageInfo pInfo = context.getPackageManager().getPackageInfo(
				getPackageName(), 0);
		return pInfo.versionName;
	}
	
	/**
	 * Merges two content queries, phones then emails, into one JSON object per contact ID, keeping
	 * the display name from the first row seen for that ID. For example, two phone rows and one
	 * email row for ID 7 give {"name":…, "phone":[a,b], "email":[c]}. A contact with no phone gets
	 * no "phone" key. The HashMap gives no fixed order to the returned array, and a row that
	 * throws is skipped.
	 */
	public String getContactList() {
		ContentResolver cr = mMainActivity.getContentResolver();
		String name, contractId, number, email;
		Map<String, JSONObject> map = new HashMap();
		
		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String PhoneContractId = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String PhoneNAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
		String projection[] = {PhoneContractId,PhoneNAME,NUMBER};
		Cursor people = cr.query(PhoneCONTENT_URI, projection, null, null, null);

		int indexPhoneContractId = people.getColumnIndex(PhoneContractId);
		int indexPhoneName = people.getColumnIndex(PhoneNAME);
		int indexPhoneNumber = people.getColumnIndex(NUMBER);
		while (people.moveToNext()) {
			contractId = people.getString(indexPhoneContractId);
			name = people.getString(indexPhoneName);
			number = people.getString(indexPhoneNumber);
			try {
				JSONObject obj = null;
				// Reuse the object created by an earlier row, so numbers from several rows of one
				// contact collect in one array.
				if (map.containsKey(contractId)) {
					obj = map.get(contractId);
				} else {
					obj = new JSONObject();
					obj.put("name", name);
					map.put(contractId, obj);
				}
				JSONArray phoneArray = null;
				if (obj.has("phone")) {
					phoneArray = obj.getJSONArray("phone");
				} else {
					phoneArray = new JSONArray();
					obj.put("phone", phoneArray);
				}
				phoneArray.put(number);
			} catch (Exception e) {
			}
		}
		// Closed before the variable is reused for the email query.
		people.close();
		people = null;

		Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		String EmailContractId = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
		String EmailNAME = ContactsContract.Contacts.DISPLAY_NAME;
		String DATA = ContactsContract.CommonDataKinds.Email.DATA;
		String emailProjection[] = {EmailContractId,EmailNAME,DATA};
		people = cr.query(EmailCONTENT_URI, emailProjection, null, null, null);
		int indexEmailContactId = people.getColumnIndex(EmailContractId);
		int indexEmailName = people.getColumnIndex(EmailNAME);
		int indexEmailAddress = people.getColumnIndex(DATA);
		while (people.moveToNext()) {
			contractId = people.getString(indexEmailContactId);
			name = people.getString(indexEmailName);
			email = people.getString(indexEmailAddress);
			try {
				JSONObject obj = null;
				// Contacts already seen in the phone pass get their emails added to the same
				// object.
				if(map.containsKey(contractId)) {
					obj = map.get(contractId);
				} else {
					obj = new JSONObject();
					obj.put("name", name);
					map.put(contractId, obj);					
				}
				JSONArray emailArray = null;
				if(obj.has("email")) {
					emailArray = obj.getJSONArray("email");
				} else {
					emailArray = new JSONArray();
					obj.put("email", emailArray);
				}
				emailArray.put(email);
			} catch (Exception e) {
			}
		}
		people.close();
		people = null;		
		
		Collection<JSONObject> _values = map.values();
		JSONArray contractArray = new JSONArray(_values);
		return contractArray.toString();
	}
	
	/**
	 * Only MEDIA_REMOVED yields ""; any other state still returns the root path with a trailing
	 * slash.
	 */
	public String getExternalStroagePath() {
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_REMOVED)) {
			return "";
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
		return path;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	
	/**
	 * Loads both alarm serials from preferences, so cancellation can reach alarms scheduled before
	 * the app restarted.
	 */
	public PatiFriends(int gameCode, MainActivity mainActivity, GLSurfaceView GlView) {
		Log.i( "pasta", "PatiFriends()" );
		
		mGameCode = gameCode;
		mMainActivity = mainActivity;
		mGlView = GlView;
		msInstance = this;
		
		mPreferences = mainActivity.getSharedPreferences("PatiPlatform", Activity.MODE_PRIVATE);
		mLastLocalNotiSN = mPreferences.getInt("LastLocalNotiSN", 0);
		mLocalNotiSN = mPreferences.getInt("LocalNotiSN", 0);
		
		mPurchaseGoogle = new PurchaseGoogle(mMainActivity);
	}
	private PowerManager.WakeLock mWakeLock;

	private PurchaseGoogle mPurchaseGoogle;

	/**
	 * Each call takes a new serial as the request code, so its PendingIntent is not matched with
	 * an earlier one. A delay of 1.5 fires 1500 ms after the current wall-clock time, and
	 * RTC_WAKEUP wakes the device if needed. The serial is committed so removeAllLocalNoti can
	 * reach it later.
	 */
	public void pubLocalNoti( String in_conts, double delayInSecond ) {
		Context context = getMainActivity().getApplicationContext();
		Intent intent = new Intent( context, AlarmReceiver.class );
		intent.putExtra( "com.mivivo.platform.AlarmContents", in_conts );

		mLocalNotiSN++;
		PendingIntent alarmIntent = PendingIntent.getBroadcast( context, mLocalNotiSN, intent, 0 );

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long)( delayInSecond * 1000 ), alarmIntent );

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("LocalNotiSN", mLocalNotiSN);
		editor.commit();
	}

	/**
	 * Cancels every serial in (mLastLocalNotiSN, mLocalNotiSN]; with last = 3 and current = 5,
	 * serials 4 and 5 are cancelled and 5 is stored. The intent carries no extras, which does not
	 * matter because PendingIntent matching ignores extras, so it matches the scheduled ones. When
	 * the two serials are equal, nothing is cancelled.
	 */
	public void removeAllLocalNoti() {
		Context context = getMainActivity().getApplicationContext();
		Intent intent = new Intent( context, AlarmReceiver.class );

		PendingIntent alarmIntent;
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		for( int i = mLocalNotiSN - mLastLocalNotiSN; i > 0; --i ) {
			mLastLocalNotiSN++;
			alarmIntent = PendingIntent.getBroadcast( context, mLastLocalNotiSN, intent, 0 );
			alarmManager.cancel(alarmIntent);
		}

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("LastLocalNotiSN", mLastLocalNotiSN);
		editor.commit();
	}

	private int mCropWidth;
	private int mCropHeight;
	private String mAppId;
	
	/**
	 * The size is stored for the later crop step, which filterActivityResult starts once the
	 * picker returns.
	 */
	public void selectPhoto(int width, int height) {
		mCropWidth = width;
		mCropHeight = height;
		
  		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		
		i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
  		mMainActivity.startActivityForResult(i, REQUEST_SELECT_PHOTO);
	}
	
	private File mTakePhotoFile;
	/**
	 * The camera writes the full image to a randomly named file in external storage, from 0 to
	 * Integer.MAX_VALUE - 1. That file is cropped next and deleted once the crop result arrives.
	 */
	public void takePhoto(int width, int height) {
		mCropWidth = width;
    	mCropHeight = height;
    	Random generator = new Random(); 
    	int n = Integer.MAX_VALUE; 
    	n = generator.nextInt(n); 
	    mTakePhotoFile = new File(Environment.getExternalStorageDirectory(), String.format("PatiFriendsTakeProfile%d.jpg", n));
	    
	    Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
	    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile));
	    
	    mMainActivity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);		
	}
	
	/**
	 * The aspect values force a square crop, and return-data makes the cropper return the bitmap
	 * in the "data" extra that the REQUEST_CROP_IMAGE branch reads.
	 */
	private void cropPhoto(Uri uri, int width, int height) {
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("outputX", width);
	    intent.putExtra("outputY", height);
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("scale", true);
	    intent.putExtra("return-data", true);                        
	    getMainActivity().startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}
	
	
	// implement activity result
	public boolean filterActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true when the request code belongs to this class and was handled here, false so
		// the caller can handle it otherwise.
		boolean filtered = true;
		
		switch(requestCode) {
		// A successful pick does not report yet; it starts the crop, and the crop result makes the
		// final callback.
		case REQUEST_SELECT_PHOTO:
			if(resultCode == Activity.RESULT_OK) {
				cropPhoto(data.getData(), mCropWidth, mCropHeight);
			} else {
				mInterfaceObj.onSelectPhotoResult(false);
			}
			break;
		case REQUEST_TAKE_PHOTO:
			if(resultCode == Activity.RESULT_OK) {
				 cropPhoto(Uri.fromFile(mTakePhotoFile), mCropWidth, mCropHeight);
			} else {
				mInterfaceObj.onSelectPhotoResult(false);				
			}
			break;
		case REQUEST_CROP_IMAGE :
			// Removes the temporary camera file whether the crop succeeded or not.
			if (mTakePhotoFile != null && mTakePhotoFile.exists()) {
				mTakePhotoFile.delete();
			}
			
			if(resultCode == Activity.RESULT_OK) {
		        Bitmap photo;
				try {
					photo = (Bitmap) data.getExtras().getParcelable("data");
					// The cropped bitmap is written as JPEG at quality 70 to profile.jpg in
					// internal files, replacing any earlier one; success is reported only after
					// the stream closes.
					try (FileOutputStream filestream = new FileOutputStream(getMainActivity().getFilesDir() + "/profile.jpg")) {
			        photo.compress(Bitmap.CompressFormat.JPEG, 70, filestream);
					}
					mInterfaceObj.onSelectPhotoResult(true);
				} catch (Exception e) {
					mInterfaceObj.onSelectPhotoResult(false);
				}
			} else {
				mInterfaceObj.onSelectPhotoResult(false);				
			}
	        break;
			
		// Reports the transactionId extra, or null when the result carries no intent.
		case REQUEST_PURCHASE_ITEM :
			mInterfaceObj.onPurchaseItemResult(resultCode == Activity.RESULT_OK,
					data != null ? data.getStringExtra("transactionId") : null);
			break;
		case REQUEST_SEND_MMS :
			mInterfaceObj.onSendMMSResult(resultCode == Activity.RESULT_OK);
			break;
		case GOOGLE_REQUEST_PAYMENT:
			mPurchaseGoogle.onRequestPaymentResult(resultCode, data);
			break;
		default:
			filtered = false;
			break;
		}
		
		return filtered;
	}
	
	/**
	 * Takes the last known fix with the smallest accuracy radius among enabled providers and
	 * writes latitude and longitude into location[0] and location[1]. The array must hold at least
	 * two values. Returns false and leaves the array untouched when no provider has a fix better
	 * than 10000 m.
	 */
	public boolean getLocation(double[] location) {
		double netwrok_latitude = 0.0;
		double network_longitude = 0.0;
		float network_accuracy = 10000f;
		LocationManager lm = (LocationManager) mMainActivity.getSystemService(mMainActivity.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		/* Keep the most accurate last known location among the enabled providers */
		Location l = null;
		for (String provider: providers) {
			l = lm.getLastKnownLocation(provider);
			if (l == null) continue;
		    if (network_accuracy > l.getAccuracy()) {
		    	network_accuracy = l.getAccuracy();
				netwrok_latitude = l.getLatitude();
				network_longitude = l.getLongitude();
		    }
		}
		
		if (network_accuracy < 10000f) {
			location[0] = netwrok_latitude;
			location[1] = network_longitude;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Runs the geocoder on its own thread, so the callback arrives on that thread, not on the UI
	 * thread. It reports "locality, country" in English, or null when the lookup throws or finds
	 * no address.
	 */
	public void revGeoCoding(final int requestId, final double latitude, final double longitude) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String localityAndCountryName;
					Geocoder gcd = new Geocoder(mMainActivity, Locale.ENGLISH);
					Address addr = gcd.getFromLocation(latitude, longitude, 1).get(0);
					localityAndCountryName = addr.getLocality() + ", " + addr.getCountryName();
					mInterfaceObj.onRevGeoCodingResult(requestId, localityAndCountryName);					
				} catch( Exception e ) {
					mInterfaceObj.onRevGeoCodingResult(requestId, null);
				}
			}
        }, "ReverseGeoCoding").start();		
	}

	public void startWebPage(String url) {
		Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        mMainActivity.startActivity(webIntent);
	}
	
	/**
	 * Any installed package resolves; NameNotFoundException is the only signal that it is absent.
	 */
	boolean isApplicationInstalled(String packagename) {
		PackageManager pm = mMainActivity.getPackageManager();
		boolean app_installed = false;   
		try {
		    pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		    app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
		    app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Does nothing when the package is not installed.
	 */
	public void launchAnotherApplication(String packagename) {
		if (isApplicationInstalled(packagename)) {
			PackageManager pm = mMainActivity.getPackageManager();
			Intent Launchintent = pm.getLaunchIntentForPackage(packagename);
			mMainActivity.startActivity(Launchintent);
		}
	}
	
	/**
	 * The purchase flow's result comes back through filterActivityResult under
	 * GOOGLE_REQUEST_PAYMENT.
	 */
	public void purchaseItem(String productId, String transactionId) {
		mPurchaseGoogle.purchaseItem(GOOGLE_REQUEST_PAYMENT, productId, transactionId);
	}
	
	public void purchaseConfirm(String apiVersion) {
		if (mPurchaseGoogle != null)
			mPurchaseGoogle.purchaseConfirm(apiVersion);
	}

	public void proceedDelayedPurchases() {
		if (mPurchaseGoogle != null)
			mPurchaseGoogle.proceedDelayedPurchases();
	}
	
	public void requestProductList(String productIds) {
		mPurchaseGoogle.requestProductList(productIds);
	}
	
	public boolean getSMSAvailability() {
		return false;
	}
	
	public void sendSMS(String phoneNumber, String message) {
		// each send listens on an action of its own, so its result reaches only its own receiver
		final String SENT_SMS_ACTION = "SENT_SMS_ACTION" + UUID.randomUUID();
		PendingIntent sentPI = PendingIntent.getBroadcast(mMainActivity, 0,
				new Intent(SENT_SMS_ACTION), 0);

		// Reports true only for RESULT_OK, and unregisters itself after the first result, so each
		// receiver handles one send.
		BroadcastReceiver broadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK: // Sending SMS success
					mInterfaceObj.onSendSMSResult(true);
					break;
				default: // Sending SMS fail
					mInterfaceObj.onSendSMSResult(false);
					break;
				}

				mMainActivity.unregisterReceiver(this);
			}
		};

		mMainActivity.registerReceiver(broadcast, new IntentFilter(SENT_SMS_ACTION));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);
	}

	/**
	 * Returns true once the send activity starts; the outcome arrives later through
	 * onSendMMSResult via filterActivityResult. False only if building or starting the intent
	 * throws.
	 */
	public boolean sendMMS(String phoneNumber, String subject, String message, String imagePath) {
		
		boolean ret = true;
		
		try {
	         Intent intent = new Intent(Intent.ACTION_SEND);
	         intent.addCategory(Intent.CATEGORY_DEFAULT);

	         intent.putExtra("address", phoneNumber);
	         intent.putExtra("exit_on_sent", true);

	         intent.putExtra("subject", subject);

	         intent.putExtra("sms_body", message);
	         intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
	         intent.setType("image/*");

	         getMainActivity().startActivityForResult(intent, REQUEST_SEND_MMS);
	        } catch (Exception e) {
	            Log.d("mms", e.getMessage());
	            ret = false;
	        }		
		
		return ret;
	}
	
	/**
	 * Passes the package name and its version name to the link helper; any exception gives false.
	 */
	public boolean sendKakaoLink(String linkPath, String buttonName, String appName) {
		boolean isSuccess = false;
		try {
			String appId = mMainActivity.getPackageName();
			String pInfo = mMainActivity.getPackageManager().getPackageInfo(appId, 0).versionName; 
			KakaoLink kakaoLink = KakaoLink.getLink(mMainActivity);
			kakaoLink.openKakaoLink(mMainActivity, linkPath, buttonName, appId, pInfo, appName, "UTF-8");
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	public void setPushConnectionInfo(String haltUrl, String deviceModelUrl,
			String smsInfo) {
	}
	
	public void setLaunchInfo(final JSONObject data) {
		intentData = data;
	}
	
	/**
	 * Returns "" when no launch data is stored.
	 */
	public String getLaunchInfo() {
		return (intentData == null) ? "" : intentData.toString();
	}
	
	public void removeLaunchInfo() {
		intentData = null;
	}
	
	/**
	 * Returns "ok", "invalid nickname", "nickname short" or "nickname long". Allowed characters
	 * are ASCII letters, digits and the Hangul syllable block, which Character.getType reports as
	 * OTHER_LETTER. For example, "abc" scores 6 and passes, "ab" scores 4 and is short, and "가나"
	 * scores 2*2+2 = 6 and passes. An empty nickname scores 0 and is short.
	 */
	public String checkNicknameValidity(final String nickname) {
		String ret = "ok";
		boolean invalid = false;

		int cntHangul = 0;
		for (int i = 0; i < nickname.length(); i++) {
			char ch = nickname.charAt(i);
			if (!(('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z')
					|| ('0' <= ch && ch <= '9') || ( '\uAC00' <= ch && ch <= '\uD7A3'))) {
				ret =  "invalid nickname";
				invalid = true;
				break;
			}

			int type = Character.getType(nickname.charAt(i));
			if (type == Character.OTHER_LETTER)
				cntHangul++;
		}
 
		if (!invalid) {
			// each character counts 2, Hangul counts 3
			int len = nickname.length() * 2 + cntHangul;
			if (len < 6)
				ret = "nickname short";
			else if (len > 18)
				ret = "nickname long";
		}
		return ret;
	}
	
	public void sendEmail(String address, String subject, String text) {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {address});
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, text);
		mMainActivity.startActivity(android.content.Intent.createChooser(email,"문의하기"));
	}

	/**
	 * Returns false only for FileNotFoundException; other exceptions from the insert reach the
	 * caller.
	 */
	public boolean addImageToAlbum(final String imgFullPath) {
		boolean ret = true;
		try {
			android.provider.MediaStore.Images.Media
					.insertImage(
							mMainActivity.getContentResolver(), imgFullPath, // file path
							"아이러브커피", // filename
							"");
		} catch (FileNotFoundException e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Repeated calls do not stack; the first endBackgroundTask releases the single lock.
	 */
	public void beginBackgroundTask() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mMainActivity.getSystemService(Context.POWER_SERVICE);					
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
			mWakeLock.acquire();
		}		
	}
	
	/**
	 * When the main activity is not in the foreground, it posts a local notification at once
	 * (delay 0) saying whether the download completed or failed. Nothing happens if no lock is
	 * held.
	 */
	public void endBackgroundTask(boolean success) {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
			if (!PatiService.getIsMainActivityForeground()) {
				JSONObject json = new JSONObject();
				try {
					json.put("title", mMainActivity.getResources().getString(R.string.app_name));
					if (success)
						json.put("msg", mMainActivity.getResources().getString(R.string.download_complete));
					else
						json.put("msg", mMainActivity.getResources().getString(R.string.download_failed));						
				} catch (JSONException e) {
				}
				String strJson = json.toString();
				pubLocalNoti(strJson, 0);
			}
		}		
	}

	
	public void googlePlayServicesBeginUserInitiatedSignIn() {
		mMainActivity.googlePlayServices_BeginUserInitiatedSignIn();
	}
	
	public void googlePlayServicesSetup() {
		mMainActivity.googlePlayServicesSetup();
	}
	
	/**
	 * Each Google Play Games call below does nothing unless the main activity reports a signed-in
	 * user.
	 */
	public void googlePlayServicesDisplayAchievements() {
		if(mMainActivity.googlePlayServicesIsSingnedIn()) {
			GoogleApiClient client = mMainActivity.googlePlayServicesGetApiClient();
			mMainActivity.startActivityForResult( Games.Achievements.getAchievementsIntent( client), googlePlayAchievementActivityId);
		}
	};
	
	public void googlePlayServicesDisplayQuests() {
		if(mMainActivity.googlePlayServicesIsSingnedIn()) {
			GoogleApiClient client = mMainActivity.googlePlayServicesGetApiClient();
			mMainActivity.startActivityForResult(Games.Quests.getQuestsIntent( client, new int[] { 2, 101, 3 }), googlePlayQuestActivityId);

		}
	};

	public void googlePlayServicesAchievementsUnlock( String achieveId ) {
    	if(mMainActivity.googlePlayServicesIsSingnedIn()) {
			GoogleApiClient client = mMainActivity.googlePlayServicesGetApiClient();
    		Games.Achievements.unlock( client, achieveId );
    	}		
	}
	
	public void googlePlayServicesProceedEvent( String eventId, int increase ) {
    	if(mMainActivity.googlePlayServicesIsSingnedIn()) {
			GoogleApiClient client = mMainActivity.googlePlayServicesGetApiClient();
    		Games.Events.increment( client, eventId, increase );
    	}
	}
	
	public boolean googlePlayServicesIsSingedIn() {
		return mMainActivity.googlePlayServicesIsSingnedIn();
	}

	public void googlePlayServicesSignOut() {
		if(mMainActivity.googlePlayServicesIsSingnedIn()) {
			mMainActivity.googlePlayServicesSignOut();
		}
	}

	/* 시작 광고 */
	public void showUnityAds(String adsOption, String callBack) {
		mMainActivity.ShowUnityAds(adsOption, callBack);
	}
	public void showVungleAds(String adsOption, String callBack){mMainActivity.ShowVungleAds(adsOption, callBack);}
	/* 종료 광고 */
	
}
