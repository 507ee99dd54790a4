// Replacement for the maker's base library (not served): posts client log events as JSON to the configured url.
package com.base.log;

import android.content.Context;

import com.base.log.config.JMConfiguration;
import com.base.util.LogUtil;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JMData {
    private static final ExecutorService POSTER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "JMData");
        t.setDaemon(true);
        return t;
    });
    private static volatile JMConfiguration config;

    public static void init(Context context, JMConfiguration configuration) {
        config = configuration;
    }

    public static void onEvent(String event, Map params) {
        final JMConfiguration c = config;
        final Map<String, Object> body = new HashMap<>();
        body.put("event", event);
        body.put("params", new JSONObject(params));
        body.put("puid", c.getPUID());
        body.put("cp", c.getCp());
        body.put("game_id", c.getGameId());
        body.put("time", System.currentTimeMillis());
        POSTER.execute(() -> post(c.getPostUrl(), new JSONObject(body).toString()));
    }

    private static void post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            conn.disconnect();
            if (code / 100 != 2) {
                LogUtil.e("JMData post failed with HTTP " + code + ": " + url);
            }
        } catch (Exception e) {
            LogUtil.e("JMData post failed: " + url + " " + e);
        }
    }
}
