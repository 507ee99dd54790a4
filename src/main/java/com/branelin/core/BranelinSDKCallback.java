package com.branelin.core;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Result of an SDK call: the value on success, the error on failure.
 */
public interface BranelinSDKCallback<T> extends IPublic {
    void success(T result);

    void failure(BranelinSDKError error);
}
