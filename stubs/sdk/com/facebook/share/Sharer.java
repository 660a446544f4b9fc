// Stand-in for the Facebook SDK's com.facebook.share.Sharer (the share service is not reachable here).
package com.facebook.share;

public interface Sharer {

    final class Result {
        public Result() {
        }
    }
}
