package com.branelin.core.info;

import com.base.IPublic;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game passes to SDKInit: its app id and app key.
 */
public class BranelinSDKConfiguration implements IPublic {
    private final String appId;
    private final String appKey;

    public BranelinSDKConfiguration(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public Map<String, String> toMapContent() {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }
}
