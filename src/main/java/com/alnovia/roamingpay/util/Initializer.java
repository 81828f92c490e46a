/*
 * Holds an empty static initialize hook that takes a Context and does no work.
 */
package com.alnovia.roamingpay.util;

import android.content.Context;

public class Initializer {
  public static void initialize(Context context) {
  }
}
