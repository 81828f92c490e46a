package com.meizu.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUtil2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restore() {
        LogUtil2.setLogger(LogcatLogger.getInstance());
    }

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
        LogUtil2.setLogger(new TeeLogger(LogcatLogger.getInstance(), fileLogger));

        LogUtil2.info("Pay", "order created");
        LogUtil2.error("failed", new IllegalStateException("boom"));
        fileLogger.flush();

        List<String> lines = awaitLines(file, 2);
        assertTrue(lines.get(0), lines.get(0).endsWith("/main I/Pay: order created"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" E/Logger: failed"));
        assertTrue(lines.get(2).contains("IllegalStateException: boom"));
    }

    @Test
    public void fullBatchIsWrittenWithoutFlush() throws Exception {
        File file = new File(folder.getRoot(), "batch.log");
        FileLogger fileLogger = new FileLogger(file, "bg");
        for (int i = 0; i < 32; i++) {
            fileLogger.debug("T", "line " + i);
        }
        List<String> lines = awaitLines(file, 32);
        assertEquals(32, lines.size());
        assertTrue(lines.get(31).endsWith("D/T: line 31"));
    }

    @Test
    public void nullLoggerSilencesTheFront() {
        LogUtil2.setLogger(null);
        LogUtil2.info("nothing happens");
        LogUtil2.error("tag", "nothing happens");
    }
}
