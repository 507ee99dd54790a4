/*
 * Arguments for ActivityResultTask: a context plus the request code, result code and result intent
 * of an activity result, filled in through setters.
 */
package com.branelin.sdk.command.model;

import android.content.Context;
import android.content.Intent;

import com.branelin.sdk.dispatch.TaskArgs;

public class ActivityRequest extends TaskArgs {
    /**
     * The codes are 0 and data is null until their setters are called; ActivityResultTask reads
     * only the two codes.
     */
    private int requestCode;
    private int resultCode;
    private Intent data;

    public ActivityRequest(Context context) {
        super(context);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
