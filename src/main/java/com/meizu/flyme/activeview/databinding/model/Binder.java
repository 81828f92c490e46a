/*
 * Base for bindings to a VariableContainer: bind stores the container and calls onBind only when
 * it is non-null, unBind always calls onUnbind, and setTarget does nothing unless a subclass
 * overrides it.
 */
package com.meizu.flyme.activeview.databinding.model;

import android.view.View;

import com.meizu.flyme.activeview.databinding.VariableContainer;
import com.meizu.flyme.activeview.databinding.interfaces.IApplyBinding;

public abstract class Binder implements IApplyBinding {
    protected VariableContainer mVariableContainer;

    @Override
    public void bind(VariableContainer variableContainer) {
        this.mVariableContainer = variableContainer;
        if (this.mVariableContainer != null) {
            onBind();
        }
    }

    @Override
    public void setTarget(View target) {

    }

    @Override
    public void unBind() {
        onUnbind();
    }

    protected abstract void onBind();

    protected abstract void onUnbind();
}
