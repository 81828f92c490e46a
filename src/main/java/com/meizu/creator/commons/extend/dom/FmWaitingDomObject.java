/*
 * A Weex DOM node whose layout size comes from measuring a newly built FmWaitingView. The
 * constructor installs a shared measure function. During layout, that function creates the view in
 * the DOM context's UI context, measures it against the width the layout offers, and copies the
 * measured width and height into the output.
 */
package com.meizu.creator.commons.extend.dom;

import android.content.Context;
import android.view.View;

import com.meizu.creator.commons.extend.component.view.FmWaitingView;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.dom.flex.CSSNode;
import com.taobao.weex.dom.flex.MeasureOutput;
import com.taobao.weex.utils.WXLogUtils;

public class FmWaitingDomObject extends WXDomObject {

    private static final CSSNode.MeasureFunction SWITCH_MEASURE_FUNCTION = new CSSNode.MeasureFunction() {

        @Override
        public void measure(CSSNode node, float width, MeasureOutput measureOutput) {

            try {
                WXDomObject domObject = (WXDomObject) node;
                Context context = domObject.getDomContext().getUIContext();
                FmWaitingView fmWaitingView = new FmWaitingView(context);
                // Height is always unconstrained, so the view reports its natural height.
                int widthIntDefaultSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                // A NaN width means layout gave no bound. Otherwise the view may use at most that
                // width, truncated to an int (120.7 becomes 120).
                int widthSpec =
                        Float.isNaN(width)
                                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                : View.MeasureSpec.makeMeasureSpec((int) width, View.MeasureSpec.AT_MOST);
                fmWaitingView.measure(widthSpec, widthIntDefaultSpec);
                measureOutput.width = fmWaitingView.getMeasuredWidth();
                measureOutput.height = fmWaitingView.getMeasuredHeight();
            } catch (RuntimeException e) {
                WXLogUtils.e(WXDomObject.TAG, WXLogUtils.getStackTrace(e));
            }
        }
    };

    public FmWaitingDomObject() {
        super();
        setMeasureFunction(SWITCH_MEASURE_FUNCTION);
    }
}
