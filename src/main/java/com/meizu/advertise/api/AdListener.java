/*
 * Adds a callback that receives a button index to the CloseListener callbacks.
 */
package com.meizu.advertise.api;

public interface AdListener extends CloseListener {
    /**
     * @param buttonIndex 按钮编号
     */
    void onButtonClick(int buttonIndex);
}
