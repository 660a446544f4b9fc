// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (the sign-in service is not reachable here).
// The stand-in keeps no session (every sign-in on the LoginButton signs the configured account in anew),
// so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
    }
}
