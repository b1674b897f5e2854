/*
 * Holds one login's auth type, user id and token as given at construction; of the three, only the
 * user id can be read back.
 */
package com.ixberel.api;

public class AuthInfo {
    private Pati.AUTHTYPE _type;
    private String _uid;
    private String _token;

    public AuthInfo(Pati.AUTHTYPE type, String uid, String token) {
        _type = type;
        _uid = uid;
        _token = token;
    }

    public String getUid() {
        return _uid;
    }
}
