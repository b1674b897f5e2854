/*
 * Links Java to the game's native code: the native methods are implemented outside Java and
 * deliver JSON to numbered callbacks or purchases for validation, while NativeSharedPreferences
 * reads and writes strings in Pati's preferences file.
 */
package com.ixberel.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class NativeSupport {
    /**
     * callback is a numeric id; the test shadow records each call as "id json".
     */
    public static native void CallNativeTS(int callback, String json);

    public static native void UnregisterNativeCallback(int callback);

    public static class NativePayment {
        public static native void validatePurchase(JSONObject purchase, String store);
    }

    // strings in Pati's preferences file; set stages a value, save commits the staged ones
    public static class NativeSharedPreferences {
        /**
         * Shared by every set call until save; values staged here are not seen by get before save,
         * as the test's still-empty token shows.
         */
        private static SharedPreferences.Editor _editor;

        private static SharedPreferences pref() {
            return Pati.getInstance().getContext().getSharedPreferences("PatiPublishSDKPref", Context.MODE_PRIVATE);
        }

        public static String get(String key, String def) {
            // def comes back when the key is absent.
            return pref().getString(key, def);
        }

        public static void set(String key, String value) {
            if (_editor == null) {
                _editor = pref().edit();
            }
            _editor.putString(key, value);
        }

        public static void save() {
            if (_editor != null) {
                // commit writes synchronously; clearing the editor makes the next set start a new
                // batch.
                _editor.commit();
                _editor = null;
            }
        }
    }
}
