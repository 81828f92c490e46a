/*
 * Turns an ActiveView's data bindings on and off, as BindingContainer does.
 */
package com.meizu.flyme.activeview.databinding.interfaces;

public interface IActiveViewApplying {
    void startApplying();

    void stopApplying();
}
