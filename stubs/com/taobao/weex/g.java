// Stand-in for Weex core's environment (com.taobao.weex.WXEnvironment, short-named g here):
// f() is the application the engine was initialised with, t the JS framework's start-up time in ms
// (0 here: no JS framework runs).
package com.taobao.weex;

import android.app.Application;

public class g {
    static Application sApplication;
    public static long t;

    public static Application f() {
        return sApplication;
    }
}
