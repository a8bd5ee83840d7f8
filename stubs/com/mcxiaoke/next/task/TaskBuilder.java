// Stand-in for the next-task library (com.mcxiaoke.next:task, not on Maven Central): builds a task from the
// work, its callback and the object that runs it.
package com.mcxiaoke.next.task;

import java.util.concurrent.Callable;

public class TaskBuilder<Result> {
    private final Callable<Result> callable;
    private final SimpleTaskCallback<Result> callback;
    private final Object caller;

    private TaskBuilder(Callable<Result> callable, SimpleTaskCallback<Result> callback, Object caller) {
        this.callable = callable;
        this.callback = callback;
        this.caller = caller;
    }

    public static <Result> TaskBuilder<Result> create(Callable<Result> callable, SimpleTaskCallback<Result> callback,
                                                      Object caller) {
        return new TaskBuilder<>(callable, callback, caller);
    }

    public TaskFuture build() {
        return new TaskFuture<>(callable, callback, caller.getClass().getSimpleName() + "@" + System.identityHashCode(caller));
    }
}
