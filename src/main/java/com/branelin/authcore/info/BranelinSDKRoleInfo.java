/*
 * Immutable holder of a character's name, id and level and its server's name and id. RoleLoadTask
 * reads each getter into the JSON body it posts to the server.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

/**
 * The game character that was loaded, as onRoleLoaded sends it to the server.
 */
public class BranelinSDKRoleInfo implements IPublic {
    /**
     * All fields are final and set only by the constructor.
     */
    private final String characterName;
    private final String characterID;
    private final int characterLevel;
    private final String serverName;
    private final String serverID;

    /**
     * Stores each argument as given, with no checks, so null names or ids pass through unchanged.
     */
    public BranelinSDKRoleInfo(String characterName, String characterID, int characterLevel,
                               String serverName, String serverID) {
        this.characterName = characterName;
        this.characterID = characterID;
        this.characterLevel = characterLevel;
        this.serverName = serverName;
        this.serverID = serverID;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getCharacterID() {
        return characterID;
    }

    public int getCharacterLevel() {
        return characterLevel;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerID() {
        return serverID;
    }
}
