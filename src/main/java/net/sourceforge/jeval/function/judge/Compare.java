package net.sourceforge.jeval.function.judge;

import java.util.ArrayList;

import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.Function;
import net.sourceforge.jeval.function.FunctionException;
import net.sourceforge.jeval.function.FunctionHelper;
import net.sourceforge.jeval.function.FunctionResult;

/**
 * A comparison of two numeric arguments: returns 1.0 when it holds, else 0.0.
 */
public abstract class Compare implements Function {

  /**
   * @param left the first argument.
   * @param right the second argument.
   * @return whether the comparison holds.
   */
  protected abstract boolean holds(double left, double right);

  public FunctionResult execute(Evaluator evaluator, String arguments)
    throws FunctionException {
    ArrayList list = FunctionHelper.getDoubles(arguments, ',');

    // Exactly two arguments; one or three fail here.
    if (list.size() != 2) {
      throw new FunctionException("Two numeric arguments are required.");
    }

    // An item that is not a Double fails the cast and is reported with the same message, keeping
    // the cause.
    try {
      double left = ((Double) list.get(0)).doubleValue();
      double right = ((Double) list.get(1)).doubleValue();
      // Java double rules apply: NaN makes every comparison false except ne, and -0.0 equals 0.0.
      return new FunctionResult(holds(left, right) ? "1.0" : "0.0", 0);
    } catch (Exception e) {
      throw new FunctionException("Two numeric arguments are required.", e);
    }
  }
}
