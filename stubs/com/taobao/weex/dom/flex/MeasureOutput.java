// Stand-in for Weex core's layout (com.taobao.weex.dom.flex): a measured size.
package com.taobao.weex.dom.flex;

public class MeasureOutput {
    public float width;
    public float height;
}
