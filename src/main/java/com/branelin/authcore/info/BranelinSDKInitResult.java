package com.branelin.authcore.info;

import com.base.IPublic;

/**
 * Handed to the SDKInit callback on success; it carries no data.
 */
public class BranelinSDKInitResult implements IPublic {
}
