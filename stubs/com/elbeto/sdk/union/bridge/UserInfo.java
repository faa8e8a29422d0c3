package com.elbeto.sdk.union.bridge;

/**
 * Stand-in for the union SDK's user: the checked user id and token.
 */
public class UserInfo {

    private final String userId;
    private final String token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
