// Replacement for the maker's base library (not served): the device fingerprint used for request headers.
package com.base.device;

import android.content.Context;

public class FingerInfo {
    private String idfa;

    public interface CompleteListener {
        void onFinish(FingerInfo finger);
    }

    public static FingerInfo getFinger(Context context) {
        return new FingerInfo();
    }

    // No advertising-id service runs on a plain device or under Robolectric, so the id stays "NULL".
    public void complete(Context context, CompleteListener listener) {
        idfa = "NULL";
        listener.onFinish(this);
    }

    public String getIdfa() {
        return idfa;
    }
}
