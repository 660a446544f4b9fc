// Stand-in for the Facebook SDK's com.facebook.AccessToken (the sign-in service is not reachable here):
// the token of the signed-in Facebook account, carrying its user id.
package com.facebook;

public final class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
