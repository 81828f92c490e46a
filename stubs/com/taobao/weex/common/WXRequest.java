// Stand-in for Weex core (com.taobao.weex): a request handed to the HTTP adapter.
package com.taobao.weex.common;

public class WXRequest {
    public String url;
}
