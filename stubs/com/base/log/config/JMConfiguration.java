// Replacement for the maker's base library (not served): where and for whom JMData posts its events.
package com.base.log.config;

public class JMConfiguration {
    private final String cp;
    private final String gameId;
    private String postUrl;
    private String timeUrl;
    private String postMaskKey;
    private String puid;

    private JMConfiguration(String cp, String gameId) {
        this.cp = cp;
        this.gameId = gameId;
    }

    public static JMConfiguration init(String cp, String gameId) {
        return new JMConfiguration(cp, gameId);
    }

    public JMConfiguration setPostUrl(String postUrl) {
        this.postUrl = postUrl;
        return this;
    }

    public JMConfiguration setTimeUrl(String timeUrl) {
        this.timeUrl = timeUrl;
        return this;
    }

    public JMConfiguration setPostMaskKey(String postMaskKey) {
        this.postMaskKey = postMaskKey;
        return this;
    }

    public JMConfiguration setPUID(String puid) {
        this.puid = puid;
        return this;
    }

    public String getCp() {
        return cp;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getPUID() {
        return puid;
    }
}
