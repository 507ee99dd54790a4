/*
 * Holds either a task's data or its error. Success is judged only by the error, so a task that
 * returns null still counts as a success with null data.
 */
package com.branelin.sdk.dispatch;

import com.branelin.core.info.BranelinSDKError;

/**
 * A task's outcome: its data, or the error that stopped it.
 */
public class TaskResult<T> {
    /**
     * Null in an error result.
     */
    private final T data;
    private final BranelinSDKError error;

    private TaskResult(T data, BranelinSDKError error) {
        this.data = data;
        this.error = error;
    }

    public static <T> TaskResult<T> success(T data) {
        return new TaskResult<>(data, null);
    }

    public static <T> TaskResult<T> error(BranelinSDKError error) {
        return new TaskResult<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public T getData() {
        return data;
    }

    public BranelinSDKError getError() {
        return error;
    }
}
