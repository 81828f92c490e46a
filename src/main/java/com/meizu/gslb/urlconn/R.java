package com.meizu.gslb.urlconn;

public final class R {
    private R() {
    }
}
