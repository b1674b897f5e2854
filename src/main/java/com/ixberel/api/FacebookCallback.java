/*
 * Declares the success and failure hooks that Facebook login, friend, permission and re-ask calls
 * report to; FacebookTest records them through proxies, for example onLoginFailure with "user
 * canceled".
 */
package com.ixberel.api;

import org.json.JSONObject;

public class FacebookCallback {
    public interface Login {
        void onLoginSuccess(String uid, String accessToken, JSONObject info);
        void onLoginFailure(String error);
    }

    public interface GetFriends {
        void onGetFriendsSuccess(JSONObject appFriends, JSONObject friends);
        void onGetFriendsFailure(String error);
    }

    public interface GetPermissions {
        void onGetPermissionSuccess(String permissions);
        void onGetPermissionFailure(String error);
    }

    public interface ReAskPermission {
        void onReAskPermissionSuccess();
        void onReAskPermissionFailure(String error);
    }
}
