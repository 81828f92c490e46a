package com.meizu.flyme.activeview.databinding.interfaces;

public interface OnVariableChangedListener {
    /** A variable the listener's expression refers to has a new value. */
    void onExpressionValueChanged();
}
