package net.sourceforge.jeval.function.judge;

/**
 * Returns 1.0 when the first argument is greater than or equal to the second, else 0.0.
 */
public class Ge extends Compare {

  protected boolean holds(double left, double right) {
    // NaN on either side gives false, so 0.0.
    return left >= right;
  }

  public String getName() {
    return "ge";
  }
}
