package net.sourceforge.jeval.function.judge;

/**
 * Returns 1.0 when the first argument is less than or equal to the second, else 0.0.
 */
public class Le extends Compare {

  protected boolean holds(double left, double right) {
    // Equal values give 1.0, e.g. le(2, 2).
    return left <= right;
  }

  public String getName() {
    return "le";
  }
}
