/*
 * Evaluates JudgeFunctions through a jeval Evaluator. Comparisons and isNull give 1.0 for true and
 * 0.0 for false, which ifelse then branches on, and a call with the wrong number of arguments
 * fails with the function's own message.
 */
package net.sourceforge.jeval.function.judge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;

import org.junit.Test;

public class JudgeFunctionsTest {

    private static Evaluator evaluatorWith(net.sourceforge.jeval.function.FunctionGroup group) {
        Evaluator evaluator = new Evaluator();
        // Registers the group's functions on this evaluator before any expression uses them.
        group.load(evaluator);
        return evaluator;
    }

    @Test
    public void comparisonsDriveIfElse() throws Exception {
        Evaluator evaluator = evaluatorWith(new JudgeFunctions());
        assertEquals("1.0", evaluator.evaluate("ifelse(gt(3, 2), 1, 0)"));
        assertEquals("0.0", evaluator.evaluate("ifelse(lt(3, 2), 1, 0)"));
        assertEquals("1.0", evaluator.evaluate("eq(2, 2)"));
        assertEquals("0.0", evaluator.evaluate("ne(2, 2)"));
        assertEquals("1.0", evaluator.evaluate("ge(2, 2)"));
        assertEquals("0.0", evaluator.evaluate("le(3, 2)"));
        // An empty quoted string counts as null and gives 1.0.
        assertEquals("1.0", evaluator.evaluate("isNull('')"));
        assertEquals("0.0", evaluator.evaluate("isNull('x')"));
    }

    @Test
    public void wrongArgumentCountRaisesTheFunctionError() {
        Evaluator evaluator = evaluatorWith(new JudgeFunctions());
        try {
            evaluator.evaluate("gt(1, 2, 3)");
            fail("three arguments to gt");
        } catch (EvaluationException e) {
            // String.valueOf turns a null message into "null", so the check fails instead of
            // throwing a NullPointerException.
            assertEquals(true, String.valueOf(e.getMessage()).contains("Two numeric arguments are required."));
        }
    }
}
