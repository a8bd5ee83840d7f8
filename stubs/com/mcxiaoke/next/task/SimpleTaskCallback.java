// Stand-in for the next-task library (com.mcxiaoke.next:task, not on Maven Central): the callbacks of a task,
// each called on the main thread; a subclass overrides those it needs.
package com.mcxiaoke.next.task;

import android.os.Bundle;

public abstract class SimpleTaskCallback<Result> {

    public void onTaskStarted(String name, Bundle extras) {
    }

    public void onTaskSuccess(Result result, Bundle extras) {
    }

    public void onTaskFailure(Throwable ex, Bundle extras) {
    }

    public void onTaskCancelled(String name, Bundle extras) {
    }

    public void onTaskFinished(String name, Bundle extras) {
    }
}
