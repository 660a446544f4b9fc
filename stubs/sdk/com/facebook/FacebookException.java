// Stand-in for the Facebook SDK's com.facebook.FacebookException (the sign-in service is not reachable here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
