/*
 * Result of CmdSdkinit: the message from the sdkinit answer.
 */
package com.branelin.sdk.command.model;

public class SdkInitResponse extends ServerResponse {
    public SdkInitResponse(String message) {
        super(message);
    }
}
