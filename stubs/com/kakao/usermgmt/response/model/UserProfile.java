// Stand-in for the Kakao SDK's user profile: the ids and properties a test gives the account.
package com.kakao.usermgmt.response.model;

import java.util.HashMap;
import java.util.Map;

public class UserProfile {
    private final long id;
    private final long serviceUserId;
    private final String uuid;
    private final Map<String, String> properties;

    /** properties null means none. */
    public UserProfile(long id, long serviceUserId, String uuid, Map<String, String> properties) {
        this.id = id;
        this.serviceUserId = serviceUserId;
        this.uuid = uuid;
        this.properties = properties == null ? new HashMap<String, String>() : properties;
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

    public Map<String, String> getProperties() {
        return properties;
    }
}
