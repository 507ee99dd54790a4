/*
 * Result of ExitGameTask: the message from the exit answer.
 */
package com.branelin.sdk.command.model;

public class ExitGameResponse extends ServerResponse {
    public ExitGameResponse(String message) {
        super(message);
    }
}
