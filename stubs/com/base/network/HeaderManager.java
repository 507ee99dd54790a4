// Replacement for the maker's base library (not served): the headers sent with every request.
package com.base.network;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class HeaderManager {
    private static final HeaderManager INSTANCE = new HeaderManager();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static HeaderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appKey) {
        headers.put("app_key", appKey);
        headers.put("package_name", context.getPackageName());
    }

    public synchronized void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public synchronized Map<String, String> getHeaders() {
        return new LinkedHashMap<>(headers);
    }
}
