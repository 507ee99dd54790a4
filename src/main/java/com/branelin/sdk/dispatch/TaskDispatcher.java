/*
 * Creates a task from its class, logs its start, runs it on one shared background thread and wraps
 * the return value or the failure in a TaskResult posted to the main thread. Tasks queue behind
 * each other and behind any other work handed to runInBackground, since both use the same
 * executor.
 */
package com.branelin.sdk.dispatch;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CustomEventTask;
import com.branelin.sdk.commond.task.ServerRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time, in call order, on one background thread and hands each result to its
 * callback on the main thread. A null callback drops the result.
 */
public class TaskDispatcher {

    public interface Callback<T> {
        void onResult(TaskResult<T> result);
    }

    /**
     * One unit of SDK work, usually one request to the SDK server.
     */
    public interface Task<A, T> {
        T run(A args) throws Exception;

        default String getName() {
            return getClass().getSimpleName();
        }
    }

    /**
     * A daemon thread, so the queue does not keep the process alive; with a single thread, one
     * slow task holds up every later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "branelin-task");
        thread.setDaemon(true);
        return thread;
    });

    public static void runInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static <A, T> void execute(Class<? extends Task<A, T>> taskClass, final A args,
                                      final Callback<T> callback) {
        final Task<A, T> task;
        try {
            // The class needs a no-argument constructor callable from here; otherwise the caller
            // gets an IllegalArgumentException at once, before anything is queued or logged.
            task = taskClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create task " + taskClass, e);
        }
        // Every task but a custom event task logs an SDK_taskStart event with its name, on the
        // calling thread.
        if (!(task instanceof CustomEventTask)) {
            Map<String, String> params = new HashMap<>();
            params.put("taskName", task.getName());
            BranelinSDKEvents.logSDKInfo("SDK_taskStart", params, new BranelinSDKModuleInfo("sdk", "dispatch"));
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                TaskResult<T> result;
                try {
                    result = TaskResult.success(task.run(args));
                } catch (ServerRequest.ServerException e) {
                    result = TaskResult.error(e.getError());
                } catch (Exception e) {
                    LogUtil.e("task " + task.getName() + " failed: " + e);
                    result = TaskResult.error(BranelinSDKError.newBuilder(10000)
                            .setMessage("SDKTaskFailed").setDomain("SDKErrorDomainSDKClient")
                            .setException(e).build());
                }
                if (callback != null) {
                    // A final copy, since result is assigned in several branches and the inner
                    // class can only capture an effectively final local.
                    final TaskResult<T> delivered = result;
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(delivered);
                        }
                    });
                }
            }
        });
    }
}
