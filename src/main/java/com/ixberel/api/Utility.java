/*
 * Gathers device and app facts for the SDK: manifest permissions, device id or Wi-Fi MAC, phone
 * number, Google account, manifest meta-data, version name and hex digests. Most lookups use
 * Pati's context and turn a denied permission or missing package into null or an empty string
 * instead of throwing.
 */
package com.ixberel.api;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

public class Utility {
    /**
     * Every entry has to be requested in the app manifest for checkPermissionsInManifest to pass.
     */
    private static final String[] kPermissions = {
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.WAKE_LOCK,
        "com.google.android.c2dm.permission.RECEIVE"
    };

    private static Context context() {
        return Pati.getInstance().getContext();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean checkPermissionsInManifest(Context context) {
        String[] requested;
        try {
            requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        for (String p : kPermissions) {
            // A manifest with no permissions gives a null array, which fails on the first entry.
            if (requested == null || !Arrays.asList(requested).contains(p)) {
                // Only the first missing permission is logged before returning false.
                Log.e("libpatisdk", "[PATI] missing permission in manifest: " + p);
                return false;
            }
        }
        return true;
    }

    public static String getDeviceIdOrMac() {
        String id = getDeviceId();
        // Falls back to the MAC form when there is no device id; that result can also be null.
        return id != null ? id : getWiFiMAC();
    }

    public static String getDeviceId() {
        try {
            return telephony().getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getWiFiMAC() {
        WifiManager wifiManager = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddr = wifiInfo != null ? wifiInfo.getMacAddress() : null;
        // Colons are dropped, letters lowercased and "mac" prefixed, so "0A:1B" would become
        // "mac0a1b"; null when Wi-Fi reports no address.
        return macAddr != null ? "mac" + macAddr.replace(":", "").toLowerCase(Locale.US) : null;
    }

    public static String getPhoneNumber() {
        String number = null;
        try {
            number = telephony().getLine1Number();
        } catch (SecurityException e) {
        }
        // A null number and a denied permission both give an empty string.
        return number != null ? number : "";
    }

    public static String getMarketAccount() {
        try {
            Account[] accounts = AccountManager.get(context()).getAccountsByType("com.google");
            if (accounts.length > 0) {
                // The first Google account is taken; with none, or when access is denied, an empty
                // string is returned.
                return accounts[0].name;
            }
        } catch (SecurityException e) {
        }
        return "";
    }

    public static String getApplicationMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        // A missing package throws to the caller; the key is read from the application's meta-data
        // bundle.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(key);
    }

    public static String getPackageVersion() {
        try {
            // The versionName, or an empty string when the package is not found.
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String hashDataWithAlgorithm(String data, String algorithm) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data.getBytes("UTF-8"))) {
                // Each byte becomes two lowercase hex digits read as unsigned, so byte -1 gives
                // "ff" and a SHA-256 digest gives 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown algorithm is logged and gives null, so callers must handle null.
            printStackTrace(e);
            return null;
        }
    }

    public static void printStackTrace(Throwable e) {
        // Logs at error level under the libpatisdk tag.
        Log.e("libpatisdk", Log.getStackTraceString(e));
    }
}
