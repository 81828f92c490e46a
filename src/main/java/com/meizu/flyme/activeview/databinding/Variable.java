/*
 * Holds one binding variable's current value and the listeners of the expressions that use it.
 * bind registers the value with the container's evaluator. While bound, setValue updates the
 * evaluator and then notifies each listener so it can re-evaluate. While unbound, a new value is
 * only stored, and it reaches the evaluator on the next bind.
 */
package com.meizu.flyme.activeview.databinding;

import com.meizu.flyme.activeview.databinding.interfaces.OnVariableChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A named value of the data binding, with the expression that gave it. While bound, a new value
 * goes into the container's evaluator and is told to the listeners of expressions that use it.
 */
public class Variable {
    public String name;
    public String value;
    public int type;
    public boolean isConst;
    public boolean uneditable;
    public String expression;
    private VariableContainer mContainer;
    private final List<OnVariableChangedListener> mListeners = new ArrayList<>();

    public Variable(String name, String value, int type, boolean isConst, boolean uneditable, String expression) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.isConst = isConst;
        this.uneditable = uneditable;
        this.expression = expression;
    }

    public void setValue(String value) {
        // Null and unchanged values do nothing, so setting "5" twice notifies only once.
        if (value == null || value.equals(this.value)) {
            return;
        }
        this.value = value;
        if (mContainer != null) {
            mContainer.getEvaluator().putVariable(name, value);
            // Iterating over a copy lets a listener unregister itself during the call.
            for (OnVariableChangedListener listener : new ArrayList<>(mListeners)) {
                listener.onExpressionValueChanged();
            }
        }
    }

    public void bind(VariableContainer container) {
        mContainer = container;
        container.getEvaluator().putVariable(name, value);
    }

    public void unBind() {
        // Listeners stay registered after unbinding.
        mContainer = null;
    }

    public void registerVariableChangedListener(OnVariableChangedListener listener) {
        // A listener registered twice is still notified only once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterVariableChangedListener(OnVariableChangedListener listener) {
        mListeners.remove(listener);
    }
}
