/*
 * Tests small helpers directly: ShellUtils command runs, ThreadUtils timed joins and thread-owner
 * checks, and Logging output read back through a java.util.logging handler. Each check looks only
 * at a visible result: the exit code and collected text, the join's boolean, an exception on the
 * wrong thread, or the records published.
 */
package com.evvilio.rtc.util.shell;

import com.evvilio.rtc.internal.Logging;
import com.evvilio.rtc.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void shellCommandsGiveTheirExitCodeAndOutput() {
        ShellUtils.CommandResult echo = ShellUtils.execCommand("echo one; echo two", false);
        assertEquals(0, echo.exitCode);
        // Output lines are joined without separators, so two echoes give "onetwo".
        assertEquals("onetwo", echo.successMsg);
        // Text written to stderr lands in errorMsg, and "exit 3" comes back as the exit code.
        ShellUtils.CommandResult failing = ShellUtils.execCommands(new String[] {"echo oops >&2", "exit 3"}, false, true);
        assertEquals(3, failing.exitCode);
        assertEquals("oops", failing.errorMsg);
        // An empty command list gives exit code -1.
        assertEquals(-1, ShellUtils.execCommands(new String[0], false, true).exitCode);
    }

    @Test(timeout = 20000)
    public void outputLargerThanThePipeBufferDoesNotHangTheShell() {
        ShellUtils.CommandResult loud = ShellUtils.execCommand("yes out | head -n 100000; yes err | head -n 100000 >&2", false);
        assertEquals(0, loud.exitCode);
        // Newlines are dropped, so 100000 lines of the 3-character "out" or "err" give 300000
        // characters per stream; the timeout turns a shell blocked on a full pipe into a failure
        // instead of a hang.
        assertEquals(300000, loud.successMsg.length());
        assertEquals(300000, loud.errorMsg.length());
    }

    @Test
    public void joinThreadTellsWhetherTheThreadEnded() throws Exception {
        Thread quick = new Thread(() -> { });
        quick.start();
        assertTrue(ThreadUtils.joinThread(quick, 5000));
        Thread stuck = new Thread(() -> {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // ends the thread
            }
        });
        stuck.start();
        // A 50 ms join on a thread sleeping 10 s returns false; the interrupt then ends that sleep
        // early.
        assertFalse(ThreadUtils.joinThread(stuck, 50));
        stuck.interrupt();

        ThreadUtils.ThreadChecker checker = new ThreadUtils.ThreadChecker();
        checker.verifyThread();
        Thread other = new Thread(() -> {
            try {
                checker.verifyThread();
                fail("another thread passed the check");
            } catch (IllegalStateException expected) {
                // the owner is the creating thread
            }
        });
        other.start();
        other.join();
    }

    @Test
    public void debugLinesOnlyWhenEnabledWarningsAlways() {
        final List<String> lines = new ArrayList<>();
        Logger.getLogger("KcMedia-sdk").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Logging.init(false);
        Logging.d("BMediaImpl", "hidden");
        Logging.w("BMediaImpl", "init error!");
        Logging.init(true);
        Logging.d("", "shown");
        // With debug off, d is dropped while w still arrives as WARNING with the tag in brackets
        // followed by a tab; with debug on, d arrives as INFO, and an empty tag adds no prefix.
        assertEquals("[WARNING [BMediaImpl]\tinit error!, INFO shown]", lines.toString());
        // Debug output is switched back off so later tests start with it disabled.
        Logging.init(false);
    }
}
