/*
 * Holds one error, built only through its Builder. newBuilder fixes the client code, the setters
 * fill in the client message, domain, domain code, domain message and exception text, and build
 * returns the filled object.
 */
package com.branelin.core.info;

import com.base.IPublic;

/**
 * An SDK error. The client code and message are the SDK's own; a server error also carries the
 * server's code and message as domain code and message (5006: the session is no longer valid).
 */
public class BranelinSDKError implements IPublic {
    /**
     * Fields a builder leaves unset stay null, or 0 for the two codes.
     */
    private String errorDomain;
    private int domainCode;
    private String domainMessage;
    private int clientCode;
    private String clientMessage;
    private String exception;

    /**
     * Private, so errors can only be made through the Builder.
     */
    private BranelinSDKError() {
    }

    public static Builder newBuilder(int clientCode) {
        return new Builder(clientCode);
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    public int getDomainCode() {
        return domainCode;
    }

    public String getDomainMessage() {
        return domainMessage;
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public String getException() {
        return exception;
    }

    /**
     * ServerException uses this text as its exception message, so the message lists every field.
     */
    @Override
    public String toString() {
        return "BranelinSDKError{errorDomain=" + errorDomain + ", domainCode=" + domainCode
                + ", domainMessage=" + domainMessage + ", clientCode=" + clientCode
                + ", clientMessage=" + clientMessage + ", exception=" + exception + "}";
    }

    /**
     * Wraps a single error instance that every setter writes into. build hands back that same
     * instance, so a setter called after build changes the error already returned.
     */
    public static class Builder {
        private final BranelinSDKError error = new BranelinSDKError();

        /**
         * Package-private; code outside this package starts a builder through newBuilder.
         */
        Builder(int clientCode) {
            error.clientCode = clientCode;
        }

        public Builder setMessage(String clientMessage) {
            error.clientMessage = clientMessage;
            return this;
        }

        public Builder setDomain(String errorDomain) {
            error.errorDomain = errorDomain;
            return this;
        }

        public Builder setDomainCode(int domainCode) {
            error.domainCode = domainCode;
            return this;
        }

        public Builder setDomainMessage(String domainMessage) {
            error.domainMessage = domainMessage;
            return this;
        }

        /**
         * Keeps only the text from String.valueOf, so a null throwable is stored as the string
         * "null" and no stack trace is kept.
         */
        public Builder setException(Throwable exception) {
            error.exception = String.valueOf(exception);
            return this;
        }

        public BranelinSDKError build() {
            return error;
        }
    }
}
