package net.sourceforge.jeval.judge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.Function;
import net.sourceforge.jeval.function.FunctionGroup;

/**
 * Implementation of compare functions.
 */
public class JudgeFunctions implements FunctionGroup {

  /**
   * The list of functions in this function group.
   */
  private List functions;

  /**
   * Constructs a JudgeFunctions object.
   */
  public JudgeFunctions() {
    // Functions are taken from net.sourceforge.jeval.function.judge by fully qualified name, so
    // the IfElse in this package is not the one this group registers.
    functions = new ArrayList();
    functions.add(new net.sourceforge.jeval.function.judge.Eq());
    functions.add(new net.sourceforge.jeval.function.judge.Ge());
    functions.add(new net.sourceforge.jeval.function.judge.Gt());
    functions.add(new net.sourceforge.jeval.function.judge.Le());
    functions.add(new net.sourceforge.jeval.function.judge.Lt());
    functions.add(new net.sourceforge.jeval.function.judge.Ne());
    functions.add(new net.sourceforge.jeval.function.judge.IsNull());
    functions.add(new net.sourceforge.jeval.function.judge.IfElse());
  }
  
  
  /**
   * Return the basic functions in this function group.
   * 
   * @return the basic functions in this function group.
   */
  public List getFunctions() {
    // Returns the live list, not a copy, so edits here change what load and unload iterate.
    return functions;
  }

  /**
   * Load the compare functions into the specified evaluator.
   * 
   * @param evaluator an instance of Evaluator where the function group should
   * be loaded into.
   */
  public void load(Evaluator evaluator) {
    for (Iterator itr = functions.iterator(); itr.hasNext();) {
      // Registers each listed function with the evaluator in list order.
      evaluator.putFunction((Function) itr.next());
    }
  }

  /**
   * Unload the compare functions from the specified evaluator.
   * 
   * @param evaluator an instance of Evaluator where the function group should
   * be loaded into.
   */
  public void unload(Evaluator evaluator) {
    for (Iterator itr = functions.iterator(); itr.hasNext();) {
      // Removes by function name, so any function of the same name is removed regardless of which
      // group registered it.
      evaluator.removeFunction(((Function) itr.next()).getName());
    }
  }

  /**
   * Return the name of this function group.
   * 
   * @return the name of this function group.
   */
  public String getName() {
    // Same group name as the class in net.sourceforge.jeval.function.judge.
    return "judgeFunctions";
  }
}
