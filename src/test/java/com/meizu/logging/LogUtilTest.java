/*
 * Checks the static LogUtil front and FileLogger, which buffers records and writes them on flush,
 * after 32 records, or a minute later on the main looper. The writing finishes off the test
 * thread, so each check polls the file with awaitLines before asserting. The front's logger is put
 * back after every test because it is shared by them all.
 */
package com.meizu.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restore() {
        // setLogger is static, so without this a replaced TeeLogger or null would stay in place
        // for later tests.
        LogUtil.setLogger(LogcatLogger.getInstance());
    }

    /**
     * Polls every 20 ms for up to 10 s until the file has count lines, reading an absent file as
     * empty; at the deadline it returns whatever it read, so callers still check the size, and
     * count 0 returns after one read.
     */
    private static List<String> awaitLines(File file, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        List<String> lines;
        do {
            Thread.sleep(20);
            lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
                    : java.util.Collections.<String>emptyList();
        } while (lines.size() < count && System.currentTimeMillis() < end);
        return lines;
    }

    @Test
    public void frontWritesThroughTeeToFile() throws Exception {
        File file = new File(folder.getRoot(), "app.log");
        FileLogger fileLogger = new FileLogger(file, "main");
        LogUtil.setLogger(new TeeLogger(LogcatLogger.getInstance(), fileLogger));

        LogUtil.info("Pay", "order created");
        LogUtil.error("failed", new IllegalStateException("boom"));
        // Writes the two buffered records now instead of waiting for a full batch or the timed
        // flush.
        fileLogger.flush();

        List<String> lines = awaitLines(file, 2);
        assertTrue(lines.get(0), lines.get(0).endsWith("/main I/Pay: order created"));
        // The throwable overload takes no tag, so Logger appears as the tag, and the exception
        // text follows on the next line.
        assertTrue(lines.get(1), lines.get(1).endsWith(" E/Logger: failed"));
        assertTrue(lines.get(2).contains("IllegalStateException: boom"));
    }

    @Test
    public void fullBatchIsWrittenWithoutFlush() throws Exception {
        File file = new File(folder.getRoot(), "batch.log");
        FileLogger fileLogger = new FileLogger(file, "bg");
        // 32 records and no flush call; this count alone is expected to start the write.
        for (int i = 0; i < 32; i++) {
            fileLogger.debug("T", "line " + i);
        }
        List<String> lines = awaitLines(file, 32);
        assertEquals(32, lines.size());
        assertTrue(lines.get(31).endsWith("D/T: line 31"));
    }

    @Test
    public void timedFlushWritesEachLoggersRecordsToItsOwnFile() throws Exception {
        File first = new File(folder.getRoot(), "first.log");
        File second = new File(folder.getRoot(), "second.log");
        new FileLogger(first, "one").info("A", "first record");
        new FileLogger(second, "two").info("B", "second record");

        // Each record waits for the flush a minute later, on the main looper.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            // Moves the main looper's clock on by a minute so the delayed flush runs; the loop
            // repeats because the write itself finishes later.
            shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        } while ((awaitLines(first, 0).isEmpty() || awaitLines(second, 0).isEmpty())
                && System.currentTimeMillis() < end);
        List<String> firstLines = awaitLines(first, 1);
        List<String> secondLines = awaitLines(second, 1);
        assertEquals(firstLines.toString(), 1, firstLines.size());
        assertTrue(firstLines.get(0), firstLines.get(0).endsWith("/one I/A: first record"));
        assertEquals(secondLines.toString(), 1, secondLines.size());
        assertTrue(secondLines.get(0), secondLines.get(0).endsWith("/two I/B: second record"));
    }

    @Test
    public void nullLoggerSilencesTheFront() {
        LogUtil.setLogger(null);
        LogUtil.info("nothing happens");
        // Passes as long as neither call throws with no logger set.
        LogUtil.error("tag", "nothing happens");
    }
}
