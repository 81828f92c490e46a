// Stand-in for Weex core (com.taobao.weex): how a page is laid out (all at once here).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ONCE
}
