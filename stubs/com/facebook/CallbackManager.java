/* Stand-in for the Facebook SDK's CallbackManager: the stand-in dialogs and login report to their callbacks
 * themselves, so no activity result is ever one of theirs. */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
