/*
 * Tests expression text for a variable reference.
 */
package com.meizu.flyme.activeview.databinding.utils;

import net.sourceforge.jeval.EvaluationConstants;

public class ExpressionUtils {

    /** Whether the expression refers to a variable, written #{name}. */
    public static boolean isReferenceVar(String expression) {
        if (expression == null) {
            return false;
        }
        // The closing mark must follow the opening one: "#{second} * 6" gives true, while "6" or
        // "#{second" gives false.
        int open = expression.indexOf(EvaluationConstants.OPEN_VARIABLE);
        return open >= 0 && expression.indexOf(EvaluationConstants.CLOSED_VARIABLE, open + 1) > open;
    }
}
