// Stand-in for Weex core (com.taobao.weex): the quality asked of an image load.
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
