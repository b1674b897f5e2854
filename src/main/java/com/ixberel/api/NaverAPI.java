/*
 * Keeps the context and the Naver client id, secret, name and callback intent given to its
 * constructor in private fields.
 */
package com.ixberel.api;

import android.content.Context;

public class NaverAPI {
    private Context _context;
    private String _clientId;
    private String _clientSecret;
    private String _clientName;
    private String _callbackIntent;

    public NaverAPI(Context context, String clientId, String clientSecret, String clientName, String callbackIntent) {
        _context = context;
        _clientId = clientId;
        _clientSecret = clientSecret;
        _clientName = clientName;
        _callbackIntent = callbackIntent;
    }
}
