// Stand-in for the Facebook SDK's com.facebook.HttpMethod (the sign-in service is not reachable here).
package com.facebook;

public enum HttpMethod {
    GET
}
