package net.sourceforge.jeval.function.judge;

import java.util.ArrayList;

import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.Function;
import net.sourceforge.jeval.function.FunctionException;
import net.sourceforge.jeval.function.FunctionHelper;
import net.sourceforge.jeval.function.FunctionResult;

/**
 * Evaluate the if statement.
 */
public class IfElse implements Function {

  /**
   * Evaluate the if statement.
   * 
   * @param evaluator a reference to the Evaluator object.
   * @param arguments A string containing a comma-delimited list of Doubles or
   * variables tha resolve to a Doubles.
   * @return A FunctionResult object with the result of the if statement
   * evaluation.
   * @exception FunctionException if the arguments is not a comma-delimited list
   * of three Doubles.
   */
  public FunctionResult execute(Evaluator evaluator, String arguments)
    throws FunctionException {
    FunctionResult result = null;
    // All three arguments are parsed by getDoubles, and the predicate is then cast to Double.
    ArrayList list = FunctionHelper.getDoubles(arguments, ',');
    
    if (list.size() != 3) {
      throw new FunctionException("Three numeric arguments are required.");
    }

    try {
      double predicate = ((Double) list.get(0)).doubleValue();
      String arg1 = list.get(1).toString();
      String arg2 = list.get(2).toString();
      
      // Only a predicate strictly greater than zero picks the second argument; zero, negatives and
      // NaN pick the third. For example, a predicate of 0 returns the third argument and 0.5
      // returns the second.
      result = new FunctionResult(((predicate > 0) ? arg1 : arg2), 
                                  0);
    } catch (Exception e) {
      // Cast or conversion failures are rethrown with the same message as a wrong argument count.
      throw new FunctionException("Three numeric arguments are required.", e);
    }
    
    return result;
  }

  /**
   * Return the name of this function class.
   * @return The name of this function class.
   */
  public String getName() {
    return "ifelse";
  }
}
