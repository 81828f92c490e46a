// Stand-in for Weex core (com.taobao.weex): options of an image load.
package com.taobao.weex.common;

public class WXImageStrategy {
}
