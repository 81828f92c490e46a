/*
 * Runs the looping sample's main with standard output captured, then walks its lines. Timing lines
 * must count rows 0 to 49 in order, and every other line must be a criteria report for the row
 * just timed.
 */
package net.sourceforge.jeval.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The sample program's output: a timing line for each of its 50 random rows, and a report for
 * exactly the rows that meet a >= 2, b >= 5 and c >= 8.
 */
public class LoopingWithVariablesSampleTest {
    private static final Pattern MATCH =
            Pattern.compile("Row number (\\d+) meets our criteria\\. A=(\\d+) B=(\\d+) C=(\\d+)");

    @Test
    public void reportsTheRowsThatMeetTheCriteria() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on so every println reaches the buffer; the original stream is restored in
        // finally even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            LoopingWithVariablesSample.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        String[] lines = new String(buffer.toByteArray(), StandardCharsets.UTF_8).split("\n");
        int row = 0;
        for (String line : lines) {
            if (line.startsWith("Execution time")) {
                // Timing lines must name rows in sequence from 0, so row counts the timing lines
                // seen so far.
                assertTrue(line, line.startsWith("Execution time (row number = " + row + "):"));
                row++;
                continue;
            }
            Matcher m = MATCH.matcher(line);
            assertTrue(line, m.matches());
            // A report must carry row - 1, the number of the latest timing line, so each report
            // has to follow its own row's timing line.
            assertEquals(row - 1, Integer.parseInt(m.group(1)));
            assertTrue(line, Integer.parseInt(m.group(2)) >= 2);
            assertTrue(line, Integer.parseInt(m.group(3)) >= 5);
            assertTrue(line, Integer.parseInt(m.group(4)) >= 8);
        }
        assertEquals(50, row);
    }
}
