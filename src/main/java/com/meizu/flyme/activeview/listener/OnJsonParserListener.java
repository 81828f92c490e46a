/*
 * Generic single-method callback that receives one parsed result of type T.
 */
package com.meizu.flyme.activeview.listener;

public interface OnJsonParserListener<T> {
    void onParseResult(T result);
}
