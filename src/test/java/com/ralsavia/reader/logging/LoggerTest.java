/*
 * Checks Logger's two modes and the DebugChecks helpers by reading what Robolectric's ShadowLog
 * captured under Logger.TAG. With logging disabled, only warnings and errors get through and
 * failed debug checks write nothing. With it enabled, each level writes at its own priority,
 * logMethodEntry writes the calling class and method, and a failed check logs an error and returns
 * without throwing. The After hook turns logging back on so that a disabled test cannot silence
 * the next one.
 */
package com.ralsavia.reader.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {

    @After
    public void enableAgain() {
        Logger.setEnabled(true);
    }

    /** This test's lines: threads left by earlier tests' apps may log under the same tag meanwhile. */
    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            String msg = String.valueOf(item.msg);
            // Keeps only this test's short messages of four characters or fewer, method-entry
            // lines that start with the test class name, and DebugChecks lines.
            if (msg.length() <= 4 || msg.startsWith("LoggerTest.") || msg.startsWith("DebugChecks")) {
                // Priority and message are joined so that one string comparison checks both;
                // concatenating a null message gives "null".
                lines.add(item.type + " " + item.msg);
            }
        }
        return lines;
    }

    @Test
    public void disabledLoggingKeepsOnlyWarningsAndErrorsAndSkipsDebugChecks() {
        Logger.setEnabled(false);
        Logger.debug("d");
        Logger.info("i");
        Logger.warn(null);
        Logger.error("e");
        // Runs while logging is disabled, so this failed check must add no line.
        DebugChecks.assertTrue(false);

        assertEquals(List.of(Log.WARN + " null", Log.ERROR + " e"), logged());
    }

    @Test
    public void enabledLoggingWritesEachLevelAndFailedChecksGoOn() {
        Logger.debug("d");
        Logger.verbose("v");
        Logger.logMethodEntry();
        // The null argument fails this check and logs an error; the true check on the next line
        // passes and logs nothing, which is why exactly four lines are expected.
        DebugChecks.assertNotNullWithMessage(null, "no issue");
        DebugChecks.assertTrueWithMessage(true, "never logged");

        List<String> lines = logged();
        assertEquals(4, lines.size());
        assertEquals(Log.DEBUG + " d", lines.get(0));
        assertEquals(Log.VERBOSE + " v", lines.get(1));
        assertEquals(Log.DEBUG + " LoggerTest.enabledLoggingWritesEachLevelAndFailedChecksGoOn()", lines.get(2));
        // Only a prefix is checked, because the text continues with the caller's method and
        // location.
        assertTrue(lines.get(3).startsWith(Log.ERROR + " DebugChecks - no issue at com.ralsavia.reader.logging.LoggerTest."));
    }
}
