// Stand-in for Weex core (com.taobao.weex): an instance's timings in ms.
package com.taobao.weex.common;

public class WXPerformance {
    public long networkTime;
    public long screenRenderTime;
}
