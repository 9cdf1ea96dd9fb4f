/*
 * Drives TagSerialTask directly with tasks that log each call. The tests pin down how one waiting
 * task holds its list, how lists pushed meanwhile queue behind it, and how abort drops everything.
 * The shared log records the order of onRequest, reply and error calls, so each assertion is a
 * trace of what ran.
 */
package com.renvetro.everiosync4moverio;

import static org.junit.Assert.assertEquals;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.TagSerialTask;
import com.renvetro.everiosync4moverio.platform.http.TagSerialTask.NextAction;
import com.renvetro.everiosync4moverio.platform.http.TagSerialTask.Task;
import com.renvetro.everiosync4moverio.platform.http.TagSerialTask.TaskList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules TagAction's task lists rest on: Wait / Skip / Busy, queued lists, abort. */
public class TagSerialTaskTest {

    private final TagSerialTask serial = new TagSerialTask();
    private final List<String> log = new ArrayList<>();

    /** Logs each call; answers its action, and aborts the lists on an error when asked to. */
    private Task task(String name, NextAction action, boolean abortOnError) {
        // onRequest returns the given action: Wait leaves the task waiting for a reply, while Skip
        // lets the next task run at once.
        return new Task() {
            public NextAction onRequest() {
                log.add(name);
                return action;
            }
            public void onResponsed(boolean isOnline, DataBundle body) {
                log.add(name + " reply " + isOnline);
            }
            public void onErrorResponsed(int status, int errorCode) {
                log.add(name + " error " + errorCode);
                if (abortOnError) {
                    serial.abort();
                }
            }
        };
    }

    private TaskList list(Task... tasks) {
        TaskList list = new TaskList();
        list.addAll(Arrays.asList(tasks));
        return list;
    }

    @Test
    public void aWaitingTaskHoldsItsListAndQueuedListsRunAfterIt() {
        serial.pushTaskList(list(task("pre", NextAction.Skip, false), task("a", NextAction.Wait, false),
                task("b", NextAction.Skip, false)));
        // pre skips and a waits, so execute stops at a and reports Wait.
        assertEquals(NextAction.Wait, serial.execute());
        serial.pushTaskList(list(task("c", NextAction.Wait, false)));
        // While a waits, the new list is queued and execute answers Busy without calling any task.
        assertEquals(NextAction.Busy, serial.execute());
        assertEquals(Arrays.asList("pre", "a"), log);

        serial.onResponsed(true, null);
        // The reply goes to a. Then b runs and skips, and the queued list starts with c, which
        // waits.
        assertEquals(Arrays.asList("pre", "a", "a reply true", "b", "c"), log);
        serial.onErrorResponsed(1, 500);
        // The error goes to the waiting task c and becomes the sixth log entry.
        assertEquals("c error 500", log.get(5));
        // Nothing waits: a stray reply goes nowhere, and an empty run is a Skip.
        serial.onResponsed(true, null);
        assertEquals(6, log.size());
        assertEquals(NextAction.Skip, serial.execute());
    }

    @Test
    public void abortDropsTheRestAndTheQueueAndIgnoresTheLateReply() {
        serial.pushTaskList(list(task("specs", NextAction.Wait, true), task("state", NextAction.Wait, false)));
        serial.execute();
        serial.pushTaskList(list(task("queued", NextAction.Wait, false)));
        // specs calls abort inside its error callback, so state and the queued list never run.
        serial.onErrorResponsed(0, 0);
        assertEquals(Arrays.asList("specs", "specs error 0"), log);

        serial.pushTaskList(list(task("undo", NextAction.Wait, false), task("after", NextAction.Skip, false)));
        serial.execute();
        // Aborting while undo waits drops after, and the later reply reaches no task.
        serial.abort();
        serial.onResponsed(true, null);
        assertEquals(NextAction.Skip, serial.execute());
        assertEquals(Arrays.asList("specs", "specs error 0", "undo"), log);
    }
}
