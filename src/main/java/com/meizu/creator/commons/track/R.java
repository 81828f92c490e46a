package com.meizu.creator.commons.track;

public final class R {
    private R() {
    }
}
