package net.sourceforge.jeval.math;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.Function;
import net.sourceforge.jeval.function.FunctionGroup;

/**
 * Implementation of Math functions.
 */
public class MathFunctions implements FunctionGroup {

  /**
   * The list of functions in this function group.
   */
  private List functions;

  /**
   * Constructs a MathFunctions object.
   */
  public MathFunctions() {
      // Registers 22 functions, all from net.sourceforge.jeval.function.math, named in full so
      // they resolve to that package rather than this one.
      functions = new ArrayList();
      functions.add(new net.sourceforge.jeval.function.math.Abs());
      functions.add(new net.sourceforge.jeval.function.math.Acos());
      functions.add(new net.sourceforge.jeval.function.math.Asin());
      functions.add(new net.sourceforge.jeval.function.math.Atan());
      functions.add(new net.sourceforge.jeval.function.math.Atan2());
      functions.add(new net.sourceforge.jeval.function.math.Ceil());
      functions.add(new net.sourceforge.jeval.function.math.Cos());
      functions.add(new net.sourceforge.jeval.function.math.Exp());
      functions.add(new net.sourceforge.jeval.function.math.Floor());
      functions.add(new net.sourceforge.jeval.function.math.IEEEremainder());
      functions.add(new net.sourceforge.jeval.function.math.Log());
      functions.add(new net.sourceforge.jeval.function.math.Max());
      functions.add(new net.sourceforge.jeval.function.math.Min());
      functions.add(new net.sourceforge.jeval.function.math.Pow());
      functions.add(new net.sourceforge.jeval.function.math.Random());
      functions.add(new net.sourceforge.jeval.function.math.Rint());
      functions.add(new net.sourceforge.jeval.function.math.Round());
      functions.add(new net.sourceforge.jeval.function.math.Sin());
      functions.add(new net.sourceforge.jeval.function.math.Sqrt());
      functions.add(new net.sourceforge.jeval.function.math.Tan());
      functions.add(new net.sourceforge.jeval.function.math.ToDegrees());
      functions.add(new net.sourceforge.jeval.function.math.ToRadians());
  }
  
  /**
   * Return the basic functions in this function group.
   * 
   * @return the basic functions in this function group.
   */
  public List getFunctions() {
    // Returns the live list, not a copy; additions or removals through it change what later load
    // and unload calls touch.
    return functions;
  }

  /**
   * Load the numerical functions into the specified evaluator.
   * 
   * @param evaluator an instance of Evaluator where the function group should
   * be loaded into.
   */
  public void load(Evaluator evaluator) {
    for (Iterator itr = functions.iterator(); itr.hasNext();) {
      // Each function is handed to the evaluator in list order, once per load call.
      evaluator.putFunction((Function) itr.next());
    }
  }

  /**
   * Unload the numerical functions from the specified evaluator.
   * 
   * @param evaluator an instance of Evaluator where the function group should
   * be loaded into.
   */
  public void unload(Evaluator evaluator) {
    for (Iterator itr = functions.iterator(); itr.hasNext();) {
      // Unloading removes by name only, so a function of the same name registered by another group
      // is removed as well.
      evaluator.removeFunction(((Function) itr.next()).getName());
    }
  }

  /**
   * Return the name of this function group.
   * 
   * @return the name of this function group.
   */
  public String getName() {
    // The group name is "numberFunctions", not derived from the class name.
    return "numberFunctions";
  }
}
