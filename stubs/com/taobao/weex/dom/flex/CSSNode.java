// Stand-in for Weex core's layout (com.taobao.weex.dom.flex): a layout node that may measure
// itself. No layout engine runs here.
package com.taobao.weex.dom.flex;

public class CSSNode {
    public interface MeasureFunction {
        void measure(CSSNode node, float width, MeasureOutput measureOutput);
    }

    private MeasureFunction mMeasureFunction;

    public void setMeasureFunction(MeasureFunction measureFunction) {
        mMeasureFunction = measureFunction;
    }
}
