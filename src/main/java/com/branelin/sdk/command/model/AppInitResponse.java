/*
 * Result of AppInitTask: the message from the appinit answer.
 */
package com.branelin.sdk.command.model;

public class AppInitResponse extends ServerResponse {
    public AppInitResponse(String message) {
        super(message);
    }
}
