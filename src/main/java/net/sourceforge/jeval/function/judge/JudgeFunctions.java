package net.sourceforge.jeval.function.judge;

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
    // One list per instance, shared by getFunctions, load and unload, so changes made through
    // getFunctions affect later loads and unloads.
    functions = new ArrayList();
    functions.add(new Eq());
    functions.add(new Ge());
    functions.add(new Gt());
    functions.add(new Le());
    functions.add(new Lt());
    functions.add(new Ne());
    functions.add(new IsNull());
    functions.add(new IfElse());
  }
  
  /**
   * Return the basic functions in this function group.
   * 
   * @return the basic functions in this function group.
   */
  public List getFunctions() {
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
      // Each function in the list is registered, in list order, with the given evaluator.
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
      // Removal is requested by name, not by instance, so it targets whatever function currently
      // holds that name in the evaluator.
      evaluator.removeFunction(((Function) itr.next()).getName());
    }
  }

  /**
   * Return the name of this function group.
   * 
   * @return the name of this function group.
   */
  public String getName() {
    // Fixed group name, the same for every instance.
    return "judgeFunctions";
  }
}
