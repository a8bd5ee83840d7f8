/*
 * Callback contract reporting, per task id, success with a typed result or failure with an error
 * string.
 */
package com.talderex.radio.offline.task;

import android.os.Bundle;

public interface AsyncTaskCallback<T> {
    public void onTaskSuccess(int id, T result, Bundle data);
    public void onTaskFailure(int id, String error, Bundle data);
}
