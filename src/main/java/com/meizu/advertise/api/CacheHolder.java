/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.meizu.advertise.api;

public interface CacheHolder {

}
