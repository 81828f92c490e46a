/*
 * Binds an element's rotate3d attribute to container expressions and applies the result to a view.
 * Binding handles each attribute named in the element's data-binding description. For rotate3d, it
 * registers one shared listener on the variables the x, y and z expressions reference. It then
 * writes the evaluated angles to the element and to the target view. When a referenced variable
 * changes, the listener recomputes all three angles and applies them again. setTarget has to run
 * before binding, since updateRotate3d dereferences mTarget directly.
 */
package com.meizu.flyme.activeview.databinding.model;

import android.view.View;

import com.meizu.flyme.activeview.databinding.interfaces.DataBinding;
import com.meizu.flyme.activeview.databinding.interfaces.OnVariableChangedListener;
import com.meizu.flyme.activeview.databinding.utils.ExpressionUtils;
import com.meizu.flyme.activeview.json.Element;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataBindingWrapper extends Binder implements DataBinding {
    protected Element mElement;
    /**
     * Held weakly, so the binding does not keep the view alive; once the view is collected it just
     * stops receiving updates.
     */
    protected WeakReference<View> mTarget;
    /**
     * Created at most once and shared by all three axes, so a single callback refreshes the whole
     * rotation.
     */
    private OnVariableChangedListener mRotateListener;
    private DataBindingJson mDataBindingJson;

    public DataBindingWrapper(Element element) {
        mElement = element;
        mDataBindingJson = element.getDataBinding();
    }

    @Override
    protected void onBind() {
        if (mDataBindingJson == null) {
            return;
        }
        List<String> bindingAttrs = mDataBindingJson.mBindingAttrs;
        // Iterates over a copy, so changes made to the stored list while binding do not disturb
        // this loop.
        bindingAttrs = new ArrayList<String>(bindingAttrs);
        Iterator<String> it = bindingAttrs.iterator();
        String bindingAttr;
        while (it.hasNext()) {
            bindingAttr = it.next();
            bindAttr(bindingAttr);
        }
    }

    @Override
    protected void onUnbind() {
        if (mDataBindingJson == null) {
            return;
        }
        List<String> bindingAttrs = mDataBindingJson.mBindingAttrs;
        Iterator<String> it = bindingAttrs.iterator();
        String bindingAttr;
        while (it.hasNext()) {
            bindingAttr = it.next();
            unbindAttr(bindingAttr);
        }
    }

    private void unbindAttr(String attr) {
        if ("rotate3d".equals(attr)) {
            if (mRotateListener != null) {
                // The container removes the listener from every variable it has recorded, which
                // covers all three axes at once.
                mVariableContainer.unregisterListener(mRotateListener);
            }
        }
    }

    @Override
    public void setTarget(View target) {
        mTarget = new WeakReference<>(target);
    }


    private void bindAttr(String attr) {
        if ("rotate3d".equals(attr)) {
            setRotate3d(getRotate3d());
            updateRotate3d();
        }
    }


    @Override
    public String[] getRotate3d() {
        return mDataBindingJson.getRotate3d();
    }

    /**
     * Expects at least three entries, in the order x, y, z. An axis gets the listener only when
     * its expression evaluates to non-null and passes isReferenceVar; other axes are only stored.
     */
    @Override
    public void setRotate3d(String[] value) {
        String passedVar;
        passedVar = value[0];
        if (mVariableContainer.evaluate(passedVar) != null && ExpressionUtils.isReferenceVar(passedVar)) {
            if (mRotateListener == null) {
                mRotateListener = new OnVariableChangedListener() {
                    @Override
                    public void onExpressionValueChanged() {
                        updateRotate3d();
                    }
                };
            }
            mVariableContainer.registerListener(passedVar, mRotateListener);
        }

        passedVar = value[1];
        if (mVariableContainer.evaluate(passedVar) != null && ExpressionUtils.isReferenceVar(passedVar)) {
            if (mRotateListener == null) {
                mRotateListener = new OnVariableChangedListener() {
                    @Override
                    public void onExpressionValueChanged() {
                        updateRotate3d();
                    }
                };
            }
            mVariableContainer.registerListener(passedVar, mRotateListener);
        }

        passedVar = value[2];
        if (mVariableContainer.evaluate(passedVar) != null && ExpressionUtils.isReferenceVar(passedVar)) {
            if (mRotateListener == null) {
                mRotateListener = new OnVariableChangedListener() {
                    @Override
                    public void onExpressionValueChanged() {
                        updateRotate3d();
                    }
                };
            }
            mVariableContainer.registerListener(passedVar, mRotateListener);
        }
        mDataBindingJson.setRotate3d(value);
        mElement.setRotate3d(getRotate3dValue());
    }

    /**
     * Each axis is evaluated, with the raw string used when evaluation fails, and the result is
     * parsed as a number. If parsing also fails the axis keeps the array's default, so text that
     * neither evaluates nor parses gives 0f.
     */
    private float[] getRotate3dValue() {
        String[] rotateArr = getRotate3d();
        float[] val = new float[3];
        String x = rotateArr[0];
        String xTemp = mVariableContainer.evaluate(x);
        x = xTemp != null ? xTemp : x;
        try {
            val[0] = Double.valueOf(x).floatValue();
        } catch (NumberFormatException e) {
        }
        String y = rotateArr[1];
        String yTemp = mVariableContainer.evaluate(y);
        y = yTemp != null ? yTemp : y;
        try {
            val[1] = Double.valueOf(y).floatValue();
        } catch (NumberFormatException e) {
        }
        String z = rotateArr[2];
        String zTemp = mVariableContainer.evaluate(z);
        z = zTemp != null ? zTemp : z;
        try {
            val[2] = Double.valueOf(z).floatValue();
        } catch (NumberFormatException e) {
        }
        return val;
    }

    private void updateRotate3d() {
        final View target = mTarget.get();
        if (target != null) {
            float[] valArr = getRotate3dValue();
            target.setRotationX(valArr[0]);
            target.setRotationY(valArr[1]);
            // The third value drives the view's in-plane rotation.
            target.setRotation(valArr[2]);
        }
    }
}
