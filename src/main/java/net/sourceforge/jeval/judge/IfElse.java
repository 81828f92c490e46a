package net.sourceforge.jeval.judge;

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
    ArrayList list = FunctionHelper.getDoubles(arguments, ',');
    
    // Exactly three arguments are required; any other count fails before parsing.
    if (list.size() != 3) {
      throw new FunctionException("Three numeric arguments are required.");
    }

    try {
      double predicate = ((Double) list.get(0)).doubleValue();
      // Both branches are cast to Double before toString, so a non-Double element throws
      // ClassCastException, which the catch below turns into a FunctionException.
      String arg1 = ((Double) list.get(1)).toString();
      String arg2 = ((Double) list.get(2)).toString();
      
      // A predicate above zero picks arg1; zero, negative or NaN picks arg2. For example,
      // predicate -1 returns arg2's string.
      result = new FunctionResult(((predicate > 0) ? arg1 : arg2), 
                                  0);
    } catch (Exception e) {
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
