package com.branelin.core;

/**
 * Level of an SDK event; getName gives the lower-case name sent as the event's type.
 */
public enum BranelinSDKLogType {
    info, warning, error;

    public String getName() {
        return name();
    }
}
