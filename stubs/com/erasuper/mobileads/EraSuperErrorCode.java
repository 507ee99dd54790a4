// Stand-in for the ad SDK (not served): its error codes.
package com.erasuper.mobileads;

public enum EraSuperErrorCode {
    ADS_NOT_READY(2);

    private final int intCode;

    EraSuperErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
