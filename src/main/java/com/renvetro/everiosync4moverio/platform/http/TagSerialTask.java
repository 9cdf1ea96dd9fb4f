package com.renvetro.everiosync4moverio.platform.http;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs task lists one task at a time. A task that sent a request answers Wait and holds the list
 * until its reply (or error) comes; a task that did its work at once answers Skip. Lists pushed
 * meanwhile are queued and run after the current one.
 */
public class TagSerialTask {

    public enum NextAction {
        Wait,   // a task waits for its reply
        Skip,   // go on with the next task
        Busy,   // an earlier task still waits: the pushed lists run after it
    }

    public interface Task {
        /** Starts the task: Wait when a reply is to come, else Skip. */
        NextAction onRequest();
        void onResponsed(boolean isOnline, DataBundle body);
        void onErrorResponsed(int status, int errorCode);
    }

    /** The tasks of one action, in order. */
    public static class TaskList extends ArrayList<Task> {
    }

    private final LinkedList<Task> mCurrent = new LinkedList<Task>();
    private final LinkedList<TaskList> mQueue = new LinkedList<TaskList>();
    private Task mWaiting;

    public synchronized void pushTaskList(TaskList tasks) {
        mQueue.add(tasks);
    }

    /**
     * Runs the tasks until one waits for its reply.
     * @return Wait when a task now waits, Busy when one already did, Skip when every list ran out
     */
    public synchronized NextAction execute() {
        if (mWaiting != null) {
            return NextAction.Busy;
        }
        while (true) {
            if (mCurrent.isEmpty()) {
                if (mQueue.isEmpty()) {
                    return NextAction.Skip;
                }
                mCurrent.addAll(mQueue.poll());
                continue;
            }
            Task task = mCurrent.poll();
            if (task.onRequest() == NextAction.Wait) {
                mWaiting = task;
                return NextAction.Wait;
            }
        }
    }

    /** Hands the reply to the waiting task, then the list goes on. */
    public synchronized void onResponsed(boolean isOnline, DataBundle body) {
        Task task = mWaiting;
        if (task != null) {
            mWaiting = null;
            task.onResponsed(isOnline, body);
            execute();
        }
    }

    /** Hands the error to the waiting task, then the list goes on (unless the task aborted it). */
    public synchronized void onErrorResponsed(int status, int errorCode) {
        Task task = mWaiting;
        if (task != null) {
            mWaiting = null;
            task.onErrorResponsed(status, errorCode);
            execute();
        }
    }

    /** Drops the current and the queued lists; a reply still to come is ignored. */
    public synchronized void abort() {
        mWaiting = null;
        mCurrent.clear();
        mQueue.clear();
    }
}
