/*
 * Plain checked exception type that carries an optional message and no other state.
 */
package com.alnovia.roamingpay.util;

public class RoamingException extends Exception {
  private static final long serialVersionUID = 1L;

  public RoamingException(String msg) {
    super(msg);
  }

  public RoamingException() {
    super();
  }
}
