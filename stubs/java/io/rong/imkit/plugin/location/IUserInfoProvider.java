package io.rong.imkit.plugin.location;

import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the IM kit's asynchronous user-info lookup, not the real library.
 */
public interface IUserInfoProvider {

    void getUserInfo(String userId, UserInfoCallback callback);

    interface UserInfoCallback {
        /** The user's info, or null when it cannot be had. */
        void onGotUserInfo(UserInfo userInfo);
    }
}
