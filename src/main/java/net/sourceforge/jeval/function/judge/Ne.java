package net.sourceforge.jeval.function.judge;

import java.util.ArrayList;

import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.Function;
import net.sourceforge.jeval.function.FunctionException;
import net.sourceforge.jeval.function.FunctionHelper;
import net.sourceforge.jeval.function.FunctionResult;

/**
 * Returns 1.0 when the first argument is not equal to the second, else 0.0.
 */
public class Ne implements Function {

  public FunctionResult execute(Evaluator evaluator, String arguments)
    throws FunctionException {
    ArrayList list = FunctionHelper.getDoubles(arguments, ',');

    if (list.size() != 2) {
      throw new FunctionException("Two numeric arguments are required.");
    }

    try {
      double left = ((Double) list.get(0)).doubleValue();
      double right = ((Double) list.get(1)).doubleValue();
      return new FunctionResult((left != right) ? "1.0" : "0.0", 0);
    } catch (Exception e) {
      throw new FunctionException("Two numeric arguments are required.", e);
    }
  }

  public String getName() {
    return "ne";
  }
}
