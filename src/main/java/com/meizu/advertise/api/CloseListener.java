/*
 * Combines BaseListener and SimpleCallback into one type without adding methods.
 */
package com.meizu.advertise.api;

public interface CloseListener extends BaseListener, SimpleCallback {
}
