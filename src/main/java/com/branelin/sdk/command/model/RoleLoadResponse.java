/*
 * Result of RoleLoadTask: the message from the role answer.
 */
package com.branelin.sdk.command.model;

public class RoleLoadResponse extends ServerResponse {
    public RoleLoadResponse(String message) {
        super(message);
    }
}
