/*
 * One element's binding: BindingContainer calls setTarget with the element's view, then bind, and
 * later unBind.
 */
package com.meizu.flyme.activeview.databinding.interfaces;

import android.view.View;

import com.meizu.flyme.activeview.databinding.VariableContainer;

public interface IApplyBinding {
    void bind(VariableContainer variableContainer);

    void setTarget(View target);

    void unBind();
}
