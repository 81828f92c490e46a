// Stand-in for Weex core (com.taobao.weex): what the HTTP adapter hands back ("200" on success).
package com.taobao.weex.common;

public class WXResponse {
    public String statusCode;
    public byte[] originalData;
}
