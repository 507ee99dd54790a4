// Stand-in for the ad SDK (not served): its JSON helper, over org.json.
package com.erasuper.common.util;

import org.json.JSONObject;

import java.util.Map;

public class Json {
    public static String mapToJsonString(Map map) {
        return new JSONObject(map).toString();
    }
}
