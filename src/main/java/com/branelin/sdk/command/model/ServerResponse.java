package com.branelin.sdk.command.model;

/**
 * What the SDK server answered to a command: its message.
 */
public class ServerResponse {
    private final String message;

    public ServerResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
