package com.branelin.sdk.login.session;

/**
 * The signed-in user: the server's user id and session token, and the loaded character.
 */
public class UserSession {
    private final String userId;
    private final String token;
    private volatile String characterId;

    public UserSession(String userId, String token, String characterId) {
        this.userId = userId;
        this.token = token;
        this.characterId = characterId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }
}
