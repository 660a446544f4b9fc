// Stand-in for the Facebook SDK's com.facebook.CallbackManager (the sign-in service is not reachable here).
// The stand-in widgets start no Facebook activity and deliver their results to the registered callback
// themselves, so no activity result is ever theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
