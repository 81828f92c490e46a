/*
 * Expression function that tests whether its one argument is blank or the word null, after
 * trimming and removing one pair of the evaluator's quote characters; a null argument string
 * counts as blank.
 */
package net.sourceforge.jeval.function.judge;

import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.Function;
import net.sourceforge.jeval.function.FunctionException;
import net.sourceforge.jeval.function.FunctionResult;

/**
 * Returns 1.0 when its one argument is empty or the word null (quoted or not), else 0.0.
 */
public class IsNull implements Function {

  public FunctionResult execute(Evaluator evaluator, String arguments)
    throws FunctionException {
    String argument = arguments == null ? "" : arguments.trim();

    // Any comma counts as a second argument, even one inside quotes.
    if (argument.indexOf(',') >= 0) {
      throw new FunctionException("One argument is required.");
    }

    char quote = evaluator.getQuoteCharacter();
    if (argument.length() >= 2 && argument.charAt(0) == quote
        && argument.charAt(argument.length() - 1) == quote) {
      // Strips exactly one pair of quotes, so a quoted null or a quoted blank also gives 1.0.
      argument = argument.substring(1, argument.length() - 1).trim();
    }
    boolean isNull = argument.length() == 0 || "null".equalsIgnoreCase(argument);
    return new FunctionResult(isNull ? "1.0" : "0.0", 0);
  }

  public String getName() {
    return "isNull";
  }
}
