// Stand-in for the Kakao SDK's friend entry: a friend a test gives KakaoStandIn.
package com.kakao.friends.response.model;

public class FriendInfo {
    private final long id;
    private final long serviceUserId;
    private final String uuid;
    private final String profileNickname;
    private final String profileThumbnailImage;
    private final boolean allowedMsg;
    private final boolean appRegistered;

    public FriendInfo(long id, long serviceUserId, String uuid, String profileNickname,
            String profileThumbnailImage, boolean allowedMsg, boolean appRegistered) {
        this.id = id;
        this.serviceUserId = serviceUserId;
        this.uuid = uuid;
        this.profileNickname = profileNickname;
        this.profileThumbnailImage = profileThumbnailImage;
        this.allowedMsg = allowedMsg;
        this.appRegistered = appRegistered;
    }

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getUUID() {
        return uuid;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public boolean isAllowedMsg() {
        return allowedMsg;
    }

    public boolean isAppRegistered() {
        return appRegistered;
    }
}
