package net.sourceforge.jeval.function.judge;

/**
 * Returns 1.0 when the first argument is greater than the second, else 0.0.
 */
public class Gt extends Compare {

  protected boolean holds(double left, double right) {
    // Equal values give 0.0, e.g. gt(2, 2).
    return left > right;
  }

  public String getName() {
    return "gt";
  }
}
