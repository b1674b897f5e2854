/*
 * Offers a T store setup call that creates nothing and reports success.
 */
package com.ixberel.api;

import android.app.Activity;

public class IAPTstore {
    public static boolean createInstance(Activity activity) {
        return true;
    }
}
