package io.znz.hospital.event;

import io.rong.imlib.model.UserInfo;

/**
 * Posted when the IM user info of a chat partner has been loaded.
 */
public class UserInfoEvent {

    private final UserInfo userInfo;

    public UserInfoEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
