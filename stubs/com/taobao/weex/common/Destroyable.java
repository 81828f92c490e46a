// Stand-in for Weex core (com.taobao.weex): a part that frees what it holds.
package com.taobao.weex.common;

public interface Destroyable {
    void destroy();
}
