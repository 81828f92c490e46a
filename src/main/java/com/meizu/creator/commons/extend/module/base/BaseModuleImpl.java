package com.meizu.creator.commons.extend.module.base;

/**
 * A creator module: frees what it holds when its page goes.
 */
public interface BaseModuleImpl {
    /**
     * Releases what the module holds once its page is gone.
     */
    void dispose();
}
