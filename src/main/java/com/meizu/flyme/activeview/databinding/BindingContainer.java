/*
 * Keeps one DataBindingWrapper per element id and turns them all on and off together for an
 * ActiveView. startApplying gives each binding its element's view as target before binding it to
 * the shared VariableContainer, and stopApplying unbinds each one. mApplying makes both calls
 * idempotent.
 */
package com.meizu.flyme.activeview.databinding;

import com.meizu.flyme.activeview.databinding.interfaces.IActiveViewApplying;
import com.meizu.flyme.activeview.databinding.model.DataBindingWrapper;
import com.meizu.flyme.activeview.views.ActiveView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data bindings of an ActiveView's elements by element id: applying binds each to its
 * element's view and to the variables.
 */
public class BindingContainer implements IActiveViewApplying {
    private final ActiveView mActiveView;
    private final VariableContainer mVariableContainer;
    /**
     * Insertion order is kept, so bindings apply in the order they were added; adding an id again
     * replaces its binding.
     */
    private final Map<String, DataBindingWrapper> mBindings = new LinkedHashMap<>();
    private boolean mApplying;

    public BindingContainer(ActiveView activeView, VariableContainer variableContainer) {
        mActiveView = activeView;
        mVariableContainer = variableContainer;
    }

    public void addDataBinding(String elementId, DataBindingWrapper binding) {
        mBindings.put(elementId, binding);
    }

    public void clearDataBinding() {
        // Stopping first unbinds the live bindings before they are dropped.
        stopApplying();
        mBindings.clear();
    }

    @Override
    public void startApplying() {
        if (mApplying) {
            return;
        }
        // A binding added while applying is not bound until the next stop and start.
        for (Map.Entry<String, DataBindingWrapper> entry : mBindings.entrySet()) {
            entry.getValue().setTarget(mActiveView.getItemViewById(entry.getKey()));
            entry.getValue().bind(mVariableContainer);
        }
        mApplying = true;
    }

    @Override
    public void stopApplying() {
        if (!mApplying) {
            return;
        }
        for (DataBindingWrapper binding : mBindings.values()) {
            binding.unBind();
        }
        mApplying = false;
    }
}
